/*
 * Builds an experiment from a JSON object and writes it back out as JSON, keeping every parsed
 * field in a final field. The private constructor, reached through fromJson, reads a name, a type
 * limited to five allowed values, either a control variant or a list of variants, and optional tag
 * and rule-condition arrays. It rejects inconsistent input with ConfigException. JSON keys come
 * from the static strings table, filled once at class load by decode. Any failure while parsing is
 * rethrown unchanged through sneakyThrow, and toJson uses Lombok's SneakyThrows for the same
 * purpose.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class Experiment {

    /**
     * Each key is tied to its use only by index, so reordering this array changes which key every
     * field reads or writes.
     */
    private static final String[] strings = {decode(""), decode(""), decode(""), decode(""), decode(""), decode(""), decode(""), decode(""), decode(""), decode(""), decode(""), decode(""), decode(""), decode(""), decode(""), decode(""), decode(""), decode(""), decode(""), decode(""), decode(""), decode(""), decode(""), decode("")};
    private final String name;
    private final String type;
    private final Variant control;
    private final List<Variant> variants;
    private final Set<String> tags;
    private final Set<RuleCondition> conditions;

    private Experiment(JSONObject json, Environment environment) {
        try {
            int flag = Variant.branchFlag;
            name = json.getString(strings[4]);
            // getString throws JSONException when the key is missing, so the name is required as
            // well as non-empty.
            if (name == null || "".equals(name))
                throw new ConfigException(strings[15]);
            type = json.getString(strings[5]);
            // Any type other than these five table entries is a ConfigException; the accepted type
            // is passed to every Variant.fromJson call below.
            if (!strings[13].equals(type) && !strings[2].equals(type) && !strings[1].equals(type) && !strings[6].equals(type) && !strings[14].equals(type))
                throw new ConfigException(strings[12]);
            Variant parsedControl;
            // A JSON null at strings[11] leaves the control null; otherwise the control is parsed
            // from the object at strings[7].
            if (json.isNull(strings[11])) {
                parsedControl = null;
                if (flag != 0) {
                    parsedControl = Variant.fromJson(json.getJSONObject(strings[7]), type);
                }
            } else {
                parsedControl = Variant.fromJson(json.getJSONObject(strings[7]), type);
            }
            control = parsedControl;

            ArrayList variantList = new ArrayList();
            // The variant array is required, since getJSONArray throws when the key is missing; an
            // empty array is allowed here and checked below.
            JSONArray variantArray = json.getJSONArray(strings[16]);
            for (int i = 0; i != variantArray.length(); i++) {
                variantList.add(Variant.fromJson(variantArray.getJSONObject(i), type));
                if (flag != 0) {
                    break;
                }
            }

            // Control and variants exclude each other: with variants the control must be absent,
            // and with none a control is required.
            if (variantList.size() > 0) {
                if (control != null) {
                    throw new ConfigException(strings[0]);
                }
                double totalPercentage = 0.00;
                for (Iterator iterator = variantList.iterator(); iterator.hasNext(); ) {
                    Variant variant = (Variant) iterator.next();
                    totalPercentage += variant.getPercentage();
                    if (flag != 0) {
                        break;
                    }
                }

                // The 0.01 margin absorbs rounding: 33.34 + 33.33 + 33.33 sums to about 100.0 and
                // passes, while 50 + 50.02 = 100.02 fails. Totals under 100 are not rejected.
                if (totalPercentage > 100.01) {
                    throw new ConfigException(strings[3]);
                }
            } else if (control == null) {
                throw new ConfigException(strings[10]);
            }
            variants = Collections.unmodifiableList(variantList);
            Iterator iterator = variantList.iterator();
            for (;;) {
                if (!iterator.hasNext()) {
                    break;
                }
                Variant variant = (Variant) iterator.next();
                registerVariant(variant);
                if (flag != 0) {
                    break;
                }
            }
            if (control != null) {
                registerVariant(control);
            }
            Set tagSet = new HashSet();
            // Tags are optional; a missing key gives an empty set, duplicates collapse, and toJson
            // writes them in HashSet iteration order.
            JSONArray tagArray = json.optJSONArray(strings[9]);
            if (tagArray != null) {
                for (int j = 0;; j++) {
                    if (j >= tagArray.length()) {
                        break;
                    }
                    tagSet.add(tagArray.getString(j));
                    if (flag != 0) {
                        break;
                    }
                }
            }
            tags = Collections.unmodifiableSet(tagSet);
            Set conditionSet = new HashSet();
            // Conditions are optional like tags; each is parsed with the given Environment, and
            // equal conditions collapse in the set.
            JSONArray conditionArray = json.optJSONArray(strings[8]);
            if (conditionArray != null) {
                int k = 0;
                for (;;) {
                    if (k >= conditionArray.length()) {
                        break;
                    }
                    conditionSet.add(RuleCondition.fromJson(conditionArray.getJSONObject(k), environment));
                    k++;
                    if (flag != 0) {
                        break;
                    }
                }

            }
            conditions = Collections.unmodifiableSet(conditionSet);
        } catch (Throwable thrown) {
            // Rethrows the original exception, checked or not, without wrapping, so callers of
            // fromJson see ConfigException or JSONException as thrown.
            throw sneakyThrow(thrown);
        }
    }

    private void registerVariant(Variant variant) {
    }


    public static Experiment fromJson(JSONObject jsonobject, Environment environment) {
        return new Experiment(jsonobject, environment);
    }

    // Decodes an XOR-obfuscated string constant.
    private static String decode(String s) {
        // Each character is XORed with one of five keys chosen by position mod 5; index 7 gives 7
        // % 5 = 2, key 65. Applying the same pass twice restores the input.
        char[] chars = s.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 88;
                    break;
                case 1:
                    key = 44;
                    break;
                case 2:
                    key = 65;
                    break;
                case 3:
                    key = 66;
                    break;
                default:
                    key = 126;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    @lombok.SneakyThrows
    public JSONObject toJson() {
        int flag = Variant.branchFlag;
        JSONObject json = new JSONObject();
        json.put(strings[19], name);
        json.put(strings[17], type);

        // JSONObject.NULL keeps the key present with a JSON null value; putting a Java null would
        // leave it out.
        if (control == null) {
            json.put(strings[21], org.json.JSONObject.NULL);
            if (flag != 0) {
                Task.value = 1 + Task.value;
                json.put(strings[22], Variant.toJson(control));
            }
        } else {
            json.put(strings[22], Variant.toJson(control));
        }
        
        JSONArray variantArray;
        Iterator variantIterator;
        JSONArray tagArray;
        Iterator tagIterator;
        Iterator conditionIterator;
        JSONArray conditionArray;
        variantArray = new JSONArray();
        variantIterator = variants.iterator();
        for (;;) {
            if (!variantIterator.hasNext()) {
                break;
            }
            Variant variant = (Variant) variantIterator.next();
            variantArray.put(Variant.toJson(variant));
            if (flag != 0) {
                break;
            }
        }

        json.put(strings[23], variantArray);
        tagArray = new JSONArray();
        tagIterator = tags.iterator();
        for (;;) {
            if (!tagIterator.hasNext()) {
                break;
            }
            String s = (String) tagIterator.next();
            tagArray.put(s);
            if (flag != 0) {
                break;
            }
        }

        json.put(strings[20], tagArray);
        conditionArray = new JSONArray();
        conditionIterator = conditions.iterator();
        do
        {
            if (!conditionIterator.hasNext()) {
                break;
            }
            RuleCondition rulecondition = (RuleCondition) conditionIterator.next();
            conditionArray.put(rulecondition.toJson());
        }
        while (flag == 0);
        json.put(strings[18], conditionArray);
        return json;
    }

    public String getName() {
        return name;
    }

    public Variant getControl() {
        return control;
    }

    /**
     * Returns the unmodifiable view built in the constructor, so add or remove calls throw
     * UnsupportedOperationException.
     */
    public List<Variant> getVariants() {
        return variants;
    }

    /**
     * The cast to T is erased at runtime, so the original object is thrown as is, while T is
     * inferred as an unchecked type where nothing is declared. The RuntimeException return type
     * only lets callers write throw sneakyThrow(...) so the compiler treats that path as ending.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
