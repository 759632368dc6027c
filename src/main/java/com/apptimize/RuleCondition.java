/*
 * Represents one targeting condition read from JSON and judges it against a Request as true, false
 * or null, where null means it could not be decided. fromJson picks at most one source (tag,
 * identity, event, experiment or query parameter) and an operator, and the operator's ValueType,
 * looked up in the static operatorTypes table, decides how the value field is read and which
 * evaluation branch runs. evaluate gets the user's value through the source and hands it to the
 * single, list, set or map comparison, recurses into sub-conditions for compound operators, or
 * asks the Request's ValueProvider. toJson writes the same shape back, and static helpers filter
 * lists of conditions, gather query-parameter URLs and build URLs from templates. Both static
 * blocks fill shared read-only state when the class loads.
 */
package com.apptimize;

import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import lombok.SneakyThrows;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RuleCondition {
    /**
     * Log tag passed to every ApptimizeLogger call in this class.
     */
    static final String TAG = RuleCondition.class.getSimpleName();

    /**
     * Filled by the last static block; an operator without an entry, such as UNRECOGNIZED, falls
     * back to ValueType.INVALID in valueTypeFor.
     */
    private static final Map<Operator, ValueType> operatorTypes = new HashMap<Operator, ValueType>();
    /**
     * Finds the numeric parts that compareVersions feeds to Integer.parseInt; it is assigned in
     * the last static block, not here.
     */
    private static final Pattern VERSION_PATTERN;

    /**
     * fromJson passes the same Environment to ExperimentSource and to every nested condition it
     * parses.
     */
    private Environment environment;

    private Operator operator;
    private ConditionSource source;
    private ValueType valueType;
    /**
     * Its shape follows valueType: a List<RuleCondition> for COMPOUND, a List of String, Number or
     * null for LIST, a Set<String> for SET, a Map for MAP, and a String or Number for SINGLE and
     * PROVIDER; it stays null when the JSON lacked a usable value.
     */
    private Object value;

    /**
     * Read only by fixed index, both as JSON keys and as log text, so reordering the table changes
     * which key or message each call uses.
     */
    private static final String[] strings;

    // the string table is stored XOR-encoded
    static
    {
        String[] encoded = {
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", ""
        };

        // Entries go into a local array and strings is assigned once at the end, so the final
        // field never holds a partly decoded table.
        String[] strs = new String[encoded.length];
        for(int index = 0; index < encoded.length; index++)
        {
            strs[index] = decode(encoded[index]);
        }

        strings = strs;
    }

    /**
     * XORs each character with one of five fixed keys, chosen by the character's position modulo 5
     * so the keys repeat in a cycle, then interns the result so equal strings share one instance.
     */
    private static String decode(String str) {
        char[] charArr = str.toCharArray();
        int idx = 0;
        while(idx < charArr.length)
        {
            // For example, position 7 gives 7 % 5 = 2 and uses the third key, and position 5 wraps
            // back to the first key.
            int i = idx % 5;
            int key = i == 0 ? 0x38 : i == 1 ? 0x7c : i == 2 ? 0x28 : i == 3 ? 0x59 : 0x1b;
            charArr[idx] ^= key;
            idx++;
        }
        return new String(charArr).intern();
    }

    /**
     * Private, so fromJson is the only way to build an instance.
     */
    private RuleCondition(ValueType type, ConditionSource source, Operator operator, Object value, Environment environment) {
        valueType = type;
        this.source = source;
        this.operator = operator;
        this.value = value;
        this.environment = environment;
    }

    // Builds a condition from its JSON form
    @SneakyThrows
    public static RuleCondition fromJson(JSONObject json, Environment environment) {
        // Each source key is checked in turn, and a later hit replaces source; the countNonNull
        // check near the end throws a JSONException when it counts more than one of the names.
        ConditionSource source = null;
        Object rawValue = null;

        String tagName = json.optString(strings[67], null);
        if(tagName != null) {
            source = new TagSource(tagName);
        }

        String identityName = json.optString(strings[58], null);
        if(identityName != null) {
            source = new IdentitySource(identityName);
        }

        String eventName = json.optString(strings[63], null);
        if(eventName != null) {
            source = new EventSource(eventName);
        }

        String experimentName = json.optString(strings[70], null);
        if(experimentName != null) {
            source = new ExperimentSource(experimentName, environment);
        }

        String queryParam = json.optString(strings[72], null);
        if(queryParam != null) {
            source = new QueryParamCondition(queryParam);
        }

        // A string that is not a known operator becomes UNRECOGNIZED, which has no operatorTypes
        // entry, so type becomes INVALID and evaluate later returns null.
        Operator operator = parseOperator(json.optString(strings[60]));
        ValueType type = valueTypeFor(operator);

        Object value = null;

        // Every array element is parsed recursively; an element that fails is stored as null, so
        // the list keeps its length and order and evaluation treats that slot as undecided.
        if(type == ValueType.COMPOUND) {
            JSONArray jsonValue = json.optJSONArray(strings[62]);
            if(jsonValue != null) {
                List<RuleCondition> list = new ArrayList<RuleCondition>();
                for (int i = 0; i != jsonValue.length(); i++) {
                    try {
                        JSONObject item = jsonValue.getJSONObject(i);
                        RuleCondition condition = RuleCondition.fromJson(item, environment);
                        list.add(condition);
                    }
                    catch(Exception ex) {
                        list.add(null);
                    }
                }
                value = Collections.unmodifiableList(list);
            }
        }
        else if(type == ValueType.LIST) {
            // Only strings and numbers are kept, and objects, arrays and booleans become null,
            // which makes evaluateList return null unless some other item matches.
            JSONArray jsonValue = json.optJSONArray(strings[68]);
            if(jsonValue != null) {
                List<Object> list = new ArrayList<Object>();
                for(int i = 0; i != jsonValue.length(); i++) {
                    if(jsonValue.isNull(i)) {
                        list.add(null);
                    }
                    else {
                        Object object = jsonValue.get(i);
                        if(object instanceof String || object instanceof Number) {
                            list.add(jsonValue.get(i));
                        }
                        else {
                            list.add(null);
                        }
                    }
                }
                value = Collections.unmodifiableList(list);
            }
        }
        else if(type == ValueType.SET && operator == Operator.INTERSECTS) {
            JSONArray jsonValue = json.optJSONArray(strings[65]);
            if(jsonValue != null) {
                Set<String> set = new HashSet<String>();
                for (int i = 0; i != jsonValue.length(); i++) {
                    if (jsonValue.isNull(i)) {
                        set.add(null);
                    } else {
                        Object object = jsonValue.get(i);
                        if (object instanceof String) {
                            set.add((String)jsonValue.get(i));
                        } else if (object instanceof Number) {
                            set.add(jsonValue.get(i).toString());
                        } else {
                            set.add(null);
                        }
                    }
                }
                value = Collections.unmodifiableSet(set);
            }
        }
        else if(type == ValueType.MAP && operator == Operator.COMPARE_MAP) {
            JSONObject jsonValue = json.optJSONObject(strings[69]);
            if(jsonValue != null) {
                value = Collections.unmodifiableMap(DeviceId.castValues(JsonMapHelper.toMap(jsonValue), String.class));
            }
        }
        else if(type == ValueType.SINGLE || type == ValueType.PROVIDER) {
            // SINGLE and PROVIDER take one scalar, and only a String or Number is kept; anything
            // else leaves value null.
            if (!json.isNull(strings[64])) {
                Object jsonValue = json.get(strings[61]);
                if (jsonValue instanceof String || jsonValue instanceof Number) {
                    value = jsonValue;
                }
            }
        }
        else {
            // Reached for INVALID and any other type, and it stores whatever raw JSON value is
            // present without checking it.
            ApptimizeLogger.info(TAG, strings[59]);
            value = json.opt(strings[71]);
        }

        if (DeviceId.countNonNull(tagName, identityName, eventName, experimentName, queryParam, rawValue) > 1) {
            throw new JSONException(strings[66]);
        }

        return new RuleCondition(type, source, operator, value, environment);
    }

    @SneakyThrows
    public JSONObject toJson() {
        // Mirrors fromJson: the source writes its own key, the operator is written as text, and
        // the value goes under a key chosen by valueType; a null value leaves the value key out.
        JSONObject json = new JSONObject();

        if(source != null) {
            source.writeTo(json);
        }

        json.put(strings[77], operatorToString(operator));

        if(value != null) {
            if(valueType == ValueType.COMPOUND) {
                List<RuleCondition> list = (List<RuleCondition>)value;
                JSONArray jsonArray = new JSONArray();
                for(RuleCondition condition : list) {
                    if(condition == null) {
                        // Null placeholders from failed sub-parses are written as JSON null, so a
                        // round trip keeps the list length.
                        jsonArray.put(JSONObject.NULL);
                    }
                    else {
                        jsonArray.put(condition.toJson());
                    }
                }
                json.put(strings[76], jsonArray);
            }
            else if(valueType == ValueType.LIST) {
                List<Object> list = (List<Object>)value;
                JSONArray jsonArray = new JSONArray();
                for(Object obj : list) {
                    jsonArray.put(obj);
                }
                json.put(strings[73], jsonArray);
            }
            else if(valueType == ValueType.SET) {
                Set<String> set = (Set<String>)value;
                JSONArray jsonArray = new JSONArray();
                for(Object obj : set) {
                    jsonArray.put(obj);
                }
                json.put(strings[75], jsonArray);
            }
            else if(valueType == ValueType.MAP && operator == Operator.COMPARE_MAP) {
                Map<String, String> map = (Map<String, String>)value;
                json.put(strings[78], new JSONObject(map));
            }
            else {
                json.put(strings[74], value);
            }
        }
        return json;
    }

    /**
     * Serialises in list order; every element must be non-null, since toJson is called on each
     * directly.
     */
    public static JSONArray toJsonArray(List<RuleCondition> list) {
        JSONArray jsonArray = new JSONArray();
        for(RuleCondition condition : list) {
            jsonArray.put(condition.toJson());
        }
        return jsonArray;
    }

    @SneakyThrows
    public JSONObject toJsonWithContext(Request request) {
        // Only SINGLE and LIST conditions are reported; any other type returns null, and
        // toJsonArrayFor skips those.
        if(valueType != ValueType.SINGLE && valueType != ValueType.LIST) {
            return null;
        }
        JSONObject json = toJson();

        // A null source gives a null value without calling resolveValue; otherwise resolveValue
        // may call source.clear() when the user value is null.
        Object value = source == null ? null : resolveValue(request);

        json.put(strings[81], value);

        return json;
    }

    /**
     * Only a strict TRUE counts; FALSE and null both leave a condition out. RuleCondition does not
     * override equals, so the set compares by identity.
     */
    public static Set<RuleCondition> filterMatching(List<RuleCondition> list, Request request) {
        Set<RuleCondition> matchingConditions = new HashSet<RuleCondition>();
        for(RuleCondition condition : list) {
            Boolean evaluationResult = condition.evaluate(request);
            if((evaluationResult != null) && evaluationResult) {
                matchingConditions.add(condition);
            }
        }
        return matchingConditions;
    }

    /**
     * Returns the complement of filterMatching: every condition that evaluated to FALSE or null.
     */
    public static Set<RuleCondition> excludeMatching(List<RuleCondition> list, Request request) {
        Set<RuleCondition> set = new HashSet<RuleCondition>(list);
        Set<RuleCondition> matchingConditions = filterMatching(list, request);
        set.removeAll(matchingConditions);
        return set;
    }

    public static JSONArray toJsonArrayFor(Collection<RuleCondition> collection, Request request) {
        JSONArray jsonArray = new JSONArray();
        for(RuleCondition condition : collection) {
            JSONObject json = condition.toJsonWithContext(request);
            if(json != null) {
                jsonArray.put(json);
            }
        }
        return jsonArray;
    }

    /**
     * Returns a three-valued result, where null means undecided: an invalid type, a missing
     * source, an unresolved user value or a comparison that cannot be made.
     */
    public Boolean evaluate(Request request) {
        if(valueType == ValueType.INVALID) {
            ApptimizeLogger.info(TAG, strings[51]);
            return null;
        }
        if(valueType == ValueType.SINGLE || valueType == ValueType.LIST ||
                valueType == ValueType.MAP || valueType == ValueType.SET) {
            // These evaluations require a non-null source
            if(source == null) {
                ApptimizeLogger.error(TAG, strings[53]);
                return null;
            }
            else {
                // Read before the value is resolved; it tells compareStrings to order strings as
                // versions instead of comparing them as text.
                boolean isVersion = source.isAppVersion(request);
                Object userValue = resolveValue(request);

                // A null user value stops here, so the helpers below always get a non-null value
                // from this path.
                if(userValue == null) {
                    return null;
                }
                if(valueType == ValueType.SINGLE) {
                    return evaluateSingle(userValue, isVersion);
                }
                else if(valueType == ValueType.LIST) {
                    return evaluateList(userValue, isVersion);
                }
                else if(valueType == ValueType.SET) {
                    return evaluateSet(userValue);
                }
                else {
                    return evaluateMap(userValue);
                }
            }
        }
        else if(valueType == ValueType.COMPOUND) {
            return evaluateCompound(request);
        }
        else if(valueType == ValueType.PROVIDER) {
            // PROVIDER conditions ignore source and use value as a key into the Request's
            // ValueProvider.
            return evaluateWithProvider(request.getValueProvider());
        }
        else {
            // Reached for any ValueType not handled above.
            ApptimizeLogger.error(TAG, strings[52] + valueType);
            return null;
        }
    }

    // valueType should be SINGLE
    private Boolean evaluateSingle(Object userValue, boolean isVersion) {
        // Guard for callers other than evaluate, which already switches on valueType.
        if(valueType != ValueType.SINGLE) {
            throw new IllegalStateException();
        }
        if(userValue == null) {
            ApptimizeLogger.info(TAG, strings[37]);
            return null;
        }
        return compareValues(userValue, operator, value, isVersion);
    }

    /**
     * Mixed types are coerced first: left 3 with right "3.0" turns the right side into 3.0, and
     * compareDoubles with EQUALS gives difference 0 and true. With left "abc" and right 2, parsing
     * fails, left stays a String, and the non-String right side logs a warning and returns null.
     */
    private static Boolean compareValues(Object leftValue, Operator operator, Object rightValue, boolean isVersion) {
        if(leftValue == null) {
            return null;
        }

        // Add cases for parsing [string, number] and [number, string]
        if(leftValue instanceof Number && rightValue instanceof String) {
            try {
                rightValue = Double.valueOf((String)rightValue);
            } catch (NumberFormatException e) {}
        }
        if(leftValue instanceof String && rightValue instanceof Number) {
            try {
                leftValue = Double.valueOf((String)leftValue);
            } catch (NumberFormatException e) {}
        }

        // A String left side with a null right side logs a warning and falls through to the final
        // return null.
        if(leftValue instanceof String) {
            if(rightValue == null) {
                ApptimizeLogger.warning(TAG, strings[28]);
            }
            else if(rightValue instanceof String) {
                return compareStrings((String)leftValue, operator, (String)rightValue, isVersion);
            }
            else {
                ApptimizeLogger.warning(TAG, strings[25] + rightValue + strings[24] + rightValue.getClass() + strings[21]);
                return null;
            }
        }
        else if(leftValue instanceof Number) {
            if(rightValue == null) {
                ApptimizeLogger.warning(TAG, strings[23]);
            }
            else if(rightValue instanceof Number) {
                return compareDoubles(((Number)leftValue).doubleValue(), operator, ((Number)rightValue).doubleValue());
            }
            else {
                ApptimizeLogger.warning(TAG, strings[20] + rightValue + strings[29] + rightValue.getClass() + strings[27]);
                return null;
            }
        }
        else if(leftValue instanceof Boolean && rightValue == null &&
                (operator == Operator.IS_TRUE)) {
            return (Boolean)leftValue;
        }
        else if(leftValue instanceof Boolean && rightValue instanceof String) {
            if(((String)rightValue).equals(strings[19])) {
                rightValue = Boolean.TRUE;
            }
            else if(((String)rightValue).equals(strings[26])) {
                rightValue = Boolean.FALSE;
            }
            else {
                ApptimizeLogger.warning(TAG, strings[22] + rightValue);
                return null;
            }
            return compareBooleans((Boolean)leftValue, operator, (Boolean)rightValue);
        }
        return null;
    }

    private static Boolean compareBooleans(boolean leftValue, Operator operator, boolean rightValue) {
        ApptimizeLogger.debug(TAG, strings[10] + operatorToString(operator) + strings[12] + leftValue + strings[11] + rightValue);
        if(operator == Operator.EQUALS) {
            return leftValue == rightValue;
        }
        else {
            ApptimizeLogger.warning(TAG, strings[9] + operator);
            return null;
        }
    }

    /**
     * Differences within 1e-8 count as equal. For example, 1.000000005 against 1 gives a
     * difference of 5e-9: EQUALS is true, GREATER_THAN is false because it needs more than
     * epsilon, and GREATER_THAN_OR_EQUAL is true because the difference exceeds -epsilon.
     */
    private static Boolean compareDoubles(double leftValue, Operator operator, double rightValue) {
        ApptimizeLogger.debug(TAG, strings[48] + operatorToString(operator) + strings[49] + leftValue + strings[50] + rightValue);
        // use difference
        final double epsilon = 0.00000001;
        double difference = leftValue - rightValue;

        if(operator == Operator.EQUALS) {
            return Math.abs(difference) < epsilon;
        }
        else if(operator == Operator.NOT_EQUALS) {
            return Math.abs(difference) > epsilon;
        }
        else if(operator == Operator.GREATER_THAN) { // difference > 0
            return difference > epsilon;
        }
        else if(operator == Operator.GREATER_THAN_OR_EQUAL) { // difference >= 0
            return difference > -epsilon;
        }
        else if(operator == Operator.LESS_THAN) { // difference < 0
            return difference < -epsilon;
        }
        else if(operator == Operator.LESS_THAN_OR_EQUAL) { // difference <= 0
            return difference < epsilon;
        }
        else {
            return null;
        }
    }

    /**
     * Regex operators are checked first and ignore isVersion. Plain strings support only EQUALS
     * and NOT_EQUALS, case-insensitive through toLowerCase, so ordering operators return null.
     * Version strings are ordered by compareVersions for all six comparison operators.
     */
    private static Boolean compareStrings(String leftValue, Operator operator, String rightValue, boolean isVersion) {
        ApptimizeLogger.debug(TAG, strings[17] + operatorToString(operator) + strings[16] + leftValue + strings[18] + rightValue);

        if(operator == Operator.MATCHES_REGEX) {
            return matchesRegex(leftValue, rightValue);
        }
        if(operator == Operator.NOT_MATCHES_REGEX) {
            Boolean matchResult = matchesRegex(leftValue, rightValue);
            if(matchResult == null) {
                return null;
            }
            else {
                return !matchResult;
            }
        }
        else if(!isVersion) {
            if(operator == Operator.EQUALS) {
                return leftValue.toLowerCase().equals(rightValue.toLowerCase());
            }
            else if(operator == Operator.NOT_EQUALS) {
                return !leftValue.toLowerCase().equals(rightValue.toLowerCase());
            }
            else {
                return null;
            }
        }
        try {
            if(operator == Operator.EQUALS) {
                return compareVersions(leftValue, rightValue) == 0;
            }
            else if(operator == Operator.NOT_EQUALS) {
                return compareVersions(leftValue, rightValue) != 0;
            }
            else if(operator == Operator.GREATER_THAN) {
                return compareVersions(leftValue, rightValue) > 0;
            }
            else if(operator == Operator.GREATER_THAN_OR_EQUAL) {
                return compareVersions(leftValue, rightValue) >= 0;
            }
            else if(operator == Operator.LESS_THAN) {
                return compareVersions(leftValue, rightValue) < 0;
            }
            else if(operator == Operator.LESS_THAN_OR_EQUAL) {
                return compareVersions(leftValue, rightValue) <= 0;
            }
            else {
                return null;
            }
        }
        catch(NumberFormatException e) {
            ApptimizeLogger.error(TAG, strings[15], e);
            return null;
        }
    }

    /**
     * The pattern is compiled on every call, case-insensitive, and must match the whole input
     * because matches() is used: regex "ab" against "xAbx" is false, against "AB" true. A bad
     * pattern gives null instead of an exception.
     */
    private static Boolean matchesRegex(String input, String regex) {
        try {
            return Pattern.compile(regex, Pattern.CASE_INSENSITIVE).matcher(input).matches();
        }
        catch(PatternSyntaxException ex) {
            ApptimizeLogger.info(TAG, strings[87] + regex);
            return null;
        }
    }

    /**
     * Recurses through compound values and skips null placeholders; a leaf adds whatever
     * resolveAttribute returns, skipping null and empty strings.
     */
    private void collectKeys(Set<String> keys, Request request) {
        if(value != null && valueType == ValueType.COMPOUND) {
            List<RuleCondition> subList = (List<RuleCondition>)value;
            for (RuleCondition condition : subList) {
                if (condition != null) {
                    condition.collectKeys(keys, request);
                }
            }
        }
        else {
            String attribute = resolveAttribute(request);
            if (attribute != null && "".compareTo(attribute) != 0) {
                keys.add(attribute);
            }
        }
    }

    @SneakyThrows
    private String resolveAttribute(Request request) {
        // Only QueryParamCondition sources give an attribute; every other source returns null and
        // adds no key.
        if (source instanceof QueryParamCondition) {
            String queryParam = ((QueryParamCondition)source).key;
            String attribute = null;
            if (null != queryParam) {
                attribute = request.getUrlTemplates().get(queryParam);
            }
            if (attribute == null) {
                // A key with no URL template is a configuration error; @SneakyThrows lets this
                // checked exception leave the method undeclared.
                throw new ConfigException(strings[80]);
            }
            // buildUrl may return null when a placeholder has no user attribute, and collectKeys
            // then ignores it.
            attribute = RuleCondition.buildUrl(
                    attribute,
                    request.getUserAttributes(),
                    request.getPort());
            return attribute;
        }
        return null;
    }

    @SneakyThrows
    public static String buildUrl(String urlTemplate,
                           Map<String, Object> userAttributes,
                           int port) throws java.net.MalformedURLException, java.io.UnsupportedEncodingException
    {
        // Substitution runs first and gives null as soon as one placeholder lacks a user
        // attribute; otherwise the port is appended as a query parameter, and the URL constructor
        // throws for a malformed result.
        String urlWithPlaceholders = substitutePlaceholders(urlTemplate, userAttributes);
        if (null == urlWithPlaceholders) {
            return null;
        }
        return appendQuery(new URL(urlWithPlaceholders), strings[79], Integer.toString(port)).toString();
    }

    @SneakyThrows
    static String substitutePlaceholders(String input, Map<String, Object> userAttributes) {
        String result = input;
        Pattern pattern = Pattern.compile(strings[88]);
        Matcher matcher = pattern.matcher(result);
        while(matcher.find()) {
            // perform lookup on user attributes to identify value for group
            String attribute = matcher.group(1);
            Object object = userAttributes.get(attribute);
            // One missing attribute discards every substitution made so far and makes the whole
            // result null.
            if(object == null) {
                return null;
            }
            else {
                // perform substitution of value into space
                String value = object.toString();
                String encodedValue = URLEncoder.encode(value, strings[89]);

                result = matcher.replaceFirst(encodedValue);
                // The search restarts just after the inserted text: a placeholder at index 10
                // whose value encodes to 4 characters makes the next find start at 14, so
                // substituted values are not scanned again.
                int start = matcher.start(0) + encodedValue.length();

                // update the matcher to the new string to find additional instances of the placeholder
                matcher = pattern.matcher(result);
                matcher.region(start, result.length());
            }
        }
        return result;
    }

    @SneakyThrows
    static URL appendQuery(URL url, String paramName, String value) {
        // The prefix is chosen by whether the URL already has a non-empty query.
        String query = url.getQuery();
        String paramPair = "";
        if(query == null || query.length() == 0) {
            paramPair += "";
        }
        else {
            paramPair += "";
        }
        // Name and value are each URL-encoded, joined to the URL's full string and parsed again as
        // a new URL.
        paramPair = paramPair + URLEncoder.encode(paramName, strings[8])
                + "" + URLEncoder.encode(value, strings[7]);
        return new URL(url.toString() + paramPair);
    }

    /**
     * Builds a new set on each call; it can throw ConfigException through resolveAttribute when a
     * query-parameter key has no template.
     */
    public Set<String> getRequiredKeys(Request request) {
        Set<String> keys = new HashSet<String>();
        collectKeys(keys, request);
        return keys;
    }

    /**
     * Walks the numeric parts of both strings in step, and a side that has run out counts as 0.
     * Parts 1,2 against 1,2,0 give 0 because the extra part ties with 0. Parts 1,10 against 1,9
     * give 1 because 10 > 9 is decided before later parts are read. The loop ends once neither
     * side finds another part.
     */
    static int compareVersions(String left, String right) {
        Matcher leftMatcher = VERSION_PATTERN.matcher(left);
        Matcher rightMatcher = VERSION_PATTERN.matcher(right);

        boolean leftFound = true;
        boolean rightFound = true;

        while (leftFound || rightFound) {
            leftFound = leftMatcher.find();
            int leftNumber = 0;
            if (leftFound) {
                String s = leftMatcher.group();
                leftNumber = Integer.parseInt(s);
            }
            rightFound = rightMatcher.find();
            int rightNumber = 0;
            if (rightFound) {
                String s = rightMatcher.group();
                rightNumber = Integer.parseInt(s);
            }
            if (leftNumber < rightNumber) {
                return -1;
            }
            if (leftNumber > rightNumber) {
                return 1;
            }
        }
        return 0;
    }

    /**
     * Tests membership with three-valued logic: an exact equals first, then compareValues with
     * EQUALS, so the user value 3 matches "3" and plain strings match regardless of case.
     */
    private Boolean evaluateList(Object userValue, boolean isVersion) {
        if(valueType != ValueType.LIST) { throw new IllegalStateException(); }
        if(value == null) return null;

        List<Object> list = (List<Object>)value;

        if(userValue == null) {
            ApptimizeLogger.info(TAG, strings[44]);
            return null;
        }
        else {
            ApptimizeLogger.debug(TAG, strings[42] + operatorToString(operator) + strings[39] + userValue + strings[38] + list);

            Boolean isEqual = Boolean.FALSE;

            // For the user value "ios" and the list ["Android", null, "IOS"], the first item gives
            // false, null makes the result undecided, and "IOS" matches case-insensitively and
            // breaks with true. With [null, "x"] and the user value "y", the result stays null.
            for(Object item : list) {
                if(item == null) {
                    isEqual = null;
                    ApptimizeLogger.debug(TAG, strings[40] + userValue + strings[45]);
                }
                else if(userValue.equals(item)) {
                    isEqual = true;
                    ApptimizeLogger.debug(TAG, strings[43] + userValue + strings[41] + item);
                    break;
                }
                else {
                    Boolean itemResult = compareValues(userValue, Operator.EQUALS, item, isVersion);
                    if (itemResult == null) {
                        isEqual = null;
                    } else if (itemResult) {
                        isEqual = true;
                        break;
                    }
                }
            }
            if(isEqual == null) {
                return null;
            }
            else if(operator == Operator.NOT_IN_LIST) { // not equals
                return !isEqual;
            }
            else if(operator == Operator.IN_LIST) {
                return isEqual;
            }
            return null;
        }
    }

    /**
     * The user value is cast to a Set, and the rule set is copied before retainAll because the
     * stored set is unmodifiable. Rule {"a","b"} against user {"b","c"} leaves {"b"}, so the
     * result is true. The operator is not checked, since only INTERSECTS maps to SET.
     */
    private Boolean evaluateSet(Object userValue) {
        if(valueType != ValueType.SET) { throw new IllegalStateException(); }
        if(value == null) {
            return null;
        }

        Set<String> set = (Set<String>)value;

        if(userValue == null) {
            ApptimizeLogger.info(TAG, strings[35]);
            return null;
        }
        else {
            ApptimizeLogger.debug(TAG, strings[33] + operatorToString(operator) + strings[36] + userValue + strings[34] + set);

            Set<Object> userSet = (Set<Object>)userValue;
            set = new HashSet<String>(set);
            set.retainAll(userSet); // intersection to see if any of the values appear in both
            return new Boolean(!set.isEmpty());
        }
    }

    @SuppressWarnings("unchecked")
    private Boolean evaluateMap(Object userValue) {
        if(valueType != ValueType.MAP) { throw new IllegalStateException(); }
        if(operator != Operator.COMPARE_MAP) {
            ApptimizeLogger.error(TAG, strings[86] + operator);
            return null;
        }
        if(value == null) { return null; }
        Map<String, List> ruleMap = (Map<String, List>)value;

        List<Map<String, Object>> testValues = (List<Map<String, Object>>)userValue;

        if(testValues == null) {
            ApptimizeLogger.info(TAG, strings[82]);
            return null;
        }
        else {
            ApptimizeLogger.debug(TAG,
                    strings[84] + operatorToString(operator) + strings[85] +
                    userValue + strings[83] + ruleMap);

            // true as soon as the rule's map compares at least equal to one of the given maps
            RuleInfo ruleInfo = new RuleInfo(ruleMap);
            for (Map<String, Object> testMap : testValues) {
                RuleInfo testInfo = new RuleInfo(testMap);
                // A new RuleCompareOptions is built for each comparison, so no options carry over
                // between test maps.
                RuleCompareOptions options = new RuleCompareOptions();

                if (ruleInfo.compare(testInfo, options) >= 0) {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * Combines sub-results with three-valued logic, and an empty list is undecided.
     */
    private Boolean evaluateCompound(Request request) {
        if(valueType != ValueType.COMPOUND) { throw new IllegalStateException(); }
        if(value == null) { return null; }

        List<RuleCondition> subList = (List<RuleCondition>)value;

        if(subList.size() < 1) {
            ApptimizeLogger.verbose(TAG, strings[54]);
            return null;
        }

        // A FALSE settles ALL at once, even after undecided entries. [true, null, false] gives
        // false, [true, null] gives null, and the result is true only when every entry is true.
        if(operator == Operator.ALL) { // all
            Boolean result = Boolean.TRUE;
            for(RuleCondition condition : subList) {
                Boolean conditionResult;
                if(condition == null) {
                    result = null;
                }
                else {
                    conditionResult = condition.evaluate(request);
                    if(conditionResult == null) {
                        result = null;
                    }
                    else if(!conditionResult.booleanValue()) {
                        result = Boolean.FALSE;
                        break;
                    }
                }
            }
            return result;
        }
        else if(operator == Operator.ANY) { // any
            // The mirror of ALL: one TRUE settles ANY at once, and otherwise any undecided entry
            // or placeholder makes the result null, not false.
            Boolean result = Boolean.FALSE;
            for(RuleCondition condition : subList) {
                Boolean conditionResult;
                if(condition == null) {
                    result = null;
                }
                else {
                    conditionResult = condition.evaluate(request);
                    if(conditionResult == null) {
                        result = null;
                    }
                    else if(conditionResult) {
                        result = Boolean.TRUE;
                        break;
                    }
                }
            }
            return result;
        }
        else if(operator == Operator.NOT) { // not
            // NOT needs exactly one sub-condition and flips it, keeping an undecided result as
            // null.
            if(subList.size() != 1) {
                ApptimizeLogger.error(TAG, strings[56]);
                return null;
            }
            else {
                RuleCondition condition = subList.get(0);
                if(condition == null) return null;
                Boolean result = condition.evaluate(request);
                if(result == null) {
                    return null;
                }
                else {
                    return !result;
                }
            }
        }
        else if(operator == Operator.UNRESOLVED || operator == Operator.RESOLVED) {
            // only tells whether the single sub-condition could be evaluated
            if(subList.size() != 1) {
                ApptimizeLogger.error(TAG, strings[55]+operatorToString(operator)
                        +strings[57]);
                return null;
            }
            else {
                RuleCondition condition = subList.get(0);
                // A failed sub-parse counts as unresolved, so UNRESOLVED is true and RESOLVED
                // false.
                if (condition == null) return operator == Operator.UNRESOLVED;
                Boolean result = condition.evaluate(request);
                if (result == null) return operator == Operator.UNRESOLVED;
                return operator != Operator.UNRESOLVED;
            }
        }
        else {
            return null;
        }
    }

    /**
     * The value String is a provider key or, for the two operator checks, an operator name tested
     * with parseOperator, which logs an error when it is unknown.
     */
    private Boolean evaluateWithProvider(ValueProvider provider) {
        if(value instanceof String) {
            if(operator == Operator.IS_NULL) {
                return lookupValue((String)value, provider) == null;
            } else if(operator == Operator.IS_NOT_NULL) {
                return lookupValue((String)value, provider) != null;
            } else if(operator == Operator.EXISTS) {
                return hasValue((String)value, provider);
            } else if(operator == Operator.NOT_EXISTS) {
                return !hasValue((String)value, provider);
            } else if(operator == Operator.IS_OPERATOR) {
                Operator nested = parseOperator((String)value);
                return (nested != Operator.UNRECOGNIZED);
            } else if(operator == Operator.IS_NOT_OPERATOR) {
                Operator nested = parseOperator((String)value);
                return (nested == Operator.UNRECOGNIZED);
            } else {
                ApptimizeLogger.warning(TAG, strings[14]+operatorToString(operator));
                return null;
            }
        } else {
            // A missing or non-String value counts as absent, so the negative checks return TRUE
            // and the positive ones FALSE.
            if(operator == Operator.IS_NULL || operator == Operator.NOT_EXISTS
                    || operator == Operator.IS_NOT_OPERATOR) {
                return Boolean.TRUE;
            } else if (operator == Operator.IS_NOT_NULL || operator == Operator.EXISTS
                    || operator == Operator.IS_OPERATOR) {
                return Boolean.FALSE;
            } else {
                ApptimizeLogger.warning(TAG, strings[13]+operatorToString(operator));
                return null;
            }
        }
    }

    /**
     * Only the four source-based types reach source.evaluate; both callers check the type before
     * calling, so the exception is not thrown from them.
     */
    private Object resolveValue(Request request) {
        if(valueType == ValueType.SINGLE || valueType == ValueType.LIST ||
                valueType == ValueType.MAP || valueType == ValueType.SET) {
            Object value = source.evaluate(request);
            // A null result calls source.clear() on the shared source object before returning.
            if(value == null) { source.clear(); }
            return value;
        }
        else {
            throw new IllegalStateException(strings[32]);
        }
    }

    /**
     * Calls get only after contains confirms the key. A RuntimeException from the provider is
     * logged and turned into null, so IS_NULL is true for a provider that throws.
     */
    private static Object lookupValue(String method, ValueProvider provider) {
        if(hasValue(method, provider)) {
            try {
                Object value = provider.get(method);
                if(value == null) {
                    ApptimizeLogger.verbose(TAG, strings[0]+method);
                }
                return value;
            }
            catch(RuntimeException ex) {
                ApptimizeLogger.error(TAG,
                        strings[2]+method, ex);
                ApptimizeLogger.verbose(TAG, strings[1]+method);
                return null;
            }
        }
        else {
            return null;
        }
    }

    /**
     * Logs a missing key at verbose level and returns the provider's answer unchanged.
     */
    private static boolean hasValue(String method, ValueProvider provider) {
        boolean hasValue = provider.contains(method);
        if(!hasValue) {
            ApptimizeLogger.verbose(TAG, strings[46]+method
                    +strings[47]);
        }
        return hasValue;
    }

    /**
     * An unknown string is logged but still returned as UNRECOGNIZED, so callers must handle that
     * value.
     */
    static Operator parseOperator(String str) {
        Operator operator = Operator.fromString(str);
        if(operator == Operator.UNRECOGNIZED) {
            ApptimizeLogger.error(TAG, strings[3]+str+strings[4]);
        }
        return operator;
    }

    /**
     * UNRECOGNIZED is logged as a warning but still converted with toString, so serialisation does
     * not stop.
     */
    static String operatorToString(Operator operator) {
        if(operator == Operator.UNRECOGNIZED) {
            ApptimizeLogger.warning(TAG, strings[5]+operator+strings[6]);
        }
        return operator.toString();
    }

    /**
     * Operators without a table entry log a warning and become INVALID, which evaluate reports as
     * undecided.
     */
    static ValueType valueTypeFor(Operator operator) {
        if(operatorTypes.containsKey(operator)) {
            return operatorTypes.get(operator);
        }
        else {
            ApptimizeLogger.warning(TAG, strings[30]+operator
                    +strings[31]);
            return ValueType.INVALID;
        }
    }

    static {
        // Each operator maps to exactly one type; the six PROVIDER operators read a provider key
        // instead of a user value from the source.
        operatorTypes.put(Operator.EQUALS, ValueType.SINGLE);
        operatorTypes.put(Operator.NOT_EQUALS, ValueType.SINGLE);
        operatorTypes.put(Operator.MATCHES_REGEX, ValueType.SINGLE);
        operatorTypes.put(Operator.NOT_MATCHES_REGEX, ValueType.SINGLE);
        operatorTypes.put(Operator.GREATER_THAN, ValueType.SINGLE);
        operatorTypes.put(Operator.GREATER_THAN_OR_EQUAL, ValueType.SINGLE);
        operatorTypes.put(Operator.LESS_THAN, ValueType.SINGLE);
        operatorTypes.put(Operator.LESS_THAN_OR_EQUAL, ValueType.SINGLE);
        operatorTypes.put(Operator.IS_TRUE, ValueType.SINGLE);
        operatorTypes.put(Operator.COMPARE_MAP, ValueType.MAP);
        operatorTypes.put(Operator.IN_LIST, ValueType.LIST);
        operatorTypes.put(Operator.NOT_IN_LIST, ValueType.LIST);
        operatorTypes.put(Operator.INTERSECTS, ValueType.SET);
        operatorTypes.put(Operator.ALL, ValueType.COMPOUND);
        operatorTypes.put(Operator.ANY, ValueType.COMPOUND);
        operatorTypes.put(Operator.NOT, ValueType.COMPOUND);
        operatorTypes.put(Operator.UNRESOLVED, ValueType.COMPOUND);
        operatorTypes.put(Operator.RESOLVED, ValueType.COMPOUND);
        operatorTypes.put(Operator.IS_NULL, ValueType.PROVIDER);
        operatorTypes.put(Operator.IS_NOT_NULL, ValueType.PROVIDER);
        operatorTypes.put(Operator.EXISTS, ValueType.PROVIDER);
        operatorTypes.put(Operator.NOT_EXISTS, ValueType.PROVIDER);
        operatorTypes.put(Operator.IS_OPERATOR, ValueType.PROVIDER);
        operatorTypes.put(Operator.IS_NOT_OPERATOR, ValueType.PROVIDER);

        // Compiled once here and shared by every compareVersions call.
        VERSION_PATTERN = Pattern.compile(decode(""));
    }
}
