/*
 * Keeps the attribute descriptors for each view class name, by attribute name. register files a
 * descriptor under the class its binder targets. registerAndAttach also looks up the binder's
 * setter and puts a MethodHook on it through ApptimizeCore, which needs the node factory to be set
 * first. find and collectViewData walk from the view's class up through its superclasses, so a
 * descriptor filed for a base class applies to its subclasses, and in find a subclass entry of the
 * same name shadows it.
 */
package com.apptimize;

import android.graphics.drawable.Drawable;
import android.view.View;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Allows to create 'binds' for views and getters of their attributes
 *
 */
public class AttributeRegistry {
    /**
     * Log message texts, picked by index below.
     */
    private static final String[] MESSAGES = {
            decode(""), decode(""), decode(""), decode(""),
            decode(""), decode(""), decode(""), decode("")
    };

    public static final String TAG = AttributeRegistry.class.getSimpleName();

    private final Map<String, Map<String, AttributeDescriptor<?, ?, ?>>> viewBindings =
            new HashMap<String, Map<String, AttributeDescriptor<?, ?, ?>>>();

    private TreeNodeFactory nodeFactory;

    // Message strings are stored XOR-encoded and decoded once when the class loads.
    private static String decode(String encoded) {
        // Each character is XORed with a key chosen by its position modulo five, and the result is
        // interned so that equal texts share one instance.
        char[] chars = encoded.toCharArray();
        int pos = 0;
        while (pos < chars.length) {
            int key;
            switch (pos % 5) {
                case 0:
                    key = 105;
                    break;
                case 1:
                    key = 28;
                    break;
                case 2:
                    key = 89;
                    break;
                case 3:
                    key = 105;
                    break;
                default:
                    key = 50;
                    break;
            }
            chars[pos] = (char) (chars[pos] ^ key);
            pos++;
        }
        return new String(chars).intern();
    }

    private static void checkCompatible(AttributeDescriptor<?, ?, ?> descriptor) {
        // Drawable and Graphic values should follow a known naming scheme; otherwise only log it.
        final Class<?> valueType = descriptor.getValueSpec().getType();
        if ((Drawable.class.isAssignableFrom(valueType) || Graphic.class.isAssignableFrom(valueType)) &&
                !ImageLoader.isKnownScheme(descriptor.getName())) {
            ApptimizeLogger.error(TAG, MESSAGES[3] + descriptor.getName() + MESSAGES[4]);
        }
    }


    public AttributeDescriptor register(AttributeDescriptor<?, ?, ?> descriptor) {
        int count = Task.count;
        Class<?> targetClass = descriptor.getBinding().getViewClass();
        String viewClassName = targetClass.getName();
        // The check only logs; register goes on and files the descriptor whatever the check finds.
        checkCompatible(descriptor);
        if (!viewBindings.containsKey(viewClassName)) {
            viewBindings.put(viewClassName, new HashMap<String, AttributeDescriptor<?, ?, ?>>());
        }
        // A second descriptor with the same class and name replaces the first.
        viewBindings.get(viewClassName).put(descriptor.getName(), descriptor);
        // When Task.state is nonzero, each registration adds one to the shared Task.count, which
        // attachMethod and collectViewData read.
        if (Task.state != 0) {
            count++;
            Task.count = count;
        }
        return descriptor;

    }

    private void attachMethod(AttributeDescriptor<?, ?, ?> descriptor, Method method) {
        // A binder with no setter gets no hook, only a quiet debug line; the descriptor stays
        // registered.
        if (method == null) {
            ApptimizeLogger.debugQuiet(TAG, MESSAGES[6] + descriptor);
        } else {
            // Without a node factory no hook is added and the error is logged, so setNodeFactory
            // must come before registerAndAttach or bind for hooks to be made.
            if (nodeFactory != null) {
                ApptimizeCore.addHook(method, new MethodHook(nodeFactory, descriptor, method));
                descriptor.setMethod(method);
                if (Task.count == 0) {
                    return;
                }
            }
            ApptimizeLogger.error(TAG, MESSAGES[5]);
        }
    }

    public <S, T, V> AttributeDescriptor<S, T, V> registerAndAttach(AttributeDescriptor<S, T, V> descriptor) {
        register(descriptor);
        try {
            Method method = descriptor.getBinding().getMethod();
            attachMethod(descriptor, method);
        } catch (NoSuchMethodException e) {
            ApptimizeLogger.warning(TAG, MESSAGES[7] + descriptor.getName(), e);
        }

        return descriptor;
    }

    public void bind(AttributeDescriptor<?, ?, ?> descriptor, Method method) {
        attachMethod(descriptor, method);
    }


    public AttributeDescriptor<?, ?, ?> find(Object view, String descriptorName) {
        return findInHierarchy(view.getClass(), descriptorName);
    }

    private AttributeDescriptor<?, ?, ?> findInHierarchy(Class<?> target, String descriptorName) {
        if (target == null) {
            return null;
        }

        Map<String, AttributeDescriptor<?, ?, ?>> descriptors = viewBindings.get(target.getName());
        // Example: a "text" descriptor filed under TextView is found for an EditText, because
        // EditText's own entry does not have it and the search moves up to its superclass.
        if (descriptors != null && descriptors.containsKey(descriptorName)) {
            return descriptors.get(descriptorName);
        } else {
            return findInHierarchy(target.getSuperclass(), descriptorName);
        }
    }



    public JSONArray collectViewData(View view) {
        int flag = Task.count;
        Class<?> clazz = view.getClass();
        JSONArray result = new JSONArray();


        // With Task.count at 0, every class from the view's own up to Object is visited, so the
        // array holds the attributes of every level, subclass first.
        while (clazz != null) {
            Map<String, AttributeDescriptor<?, ?, ?>> descriptors = viewBindings.get(clazz.getName());
            if (descriptors != null || flag != 0) {
                for (AttributeDescriptor<?, ?, ?> descriptor : descriptors.values()) {
                    try {
                        JSONObject data = descriptor.collect(view);

                        if (data == null) {
                            ApptimizeLogger.info(TAG, String.format(MESSAGES[0], descriptor.getName(), view));
                            if (flag == 0) {
                                continue;
                            }
                        }
                        result.put(data);
                    } catch (JSONException e) {
                        ApptimizeLogger.info(TAG, String.format(MESSAGES[2], descriptor.getName(), view), e);
                    } catch (BindingException e) {
                        // With Task.count at 0, a SkipBindingException is logged only when
                        // Config.verbose is on; any other binding failure is always logged.
                        if (!(e instanceof SkipBindingException) || Config.verbose || flag != 0) {
                            ApptimizeLogger.debug(TAG, String.format(MESSAGES[1], descriptor.getName(), view), e);
                        }
                    }
                    if (flag != 0) {
                        break;
                    }
                }
            }

            clazz = clazz.getSuperclass();
            if (flag != 0) {
                break;
            }
        }

        return result;
    }

    /**
     * Only setters attached after this call get hooks; attachMethod adds none while the factory is
     * null.
     */
    public void setNodeFactory(TreeNodeFactory nodeFactory) {
        this.nodeFactory = nodeFactory;
    }
}
