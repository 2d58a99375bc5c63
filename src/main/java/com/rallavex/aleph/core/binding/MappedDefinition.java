package com.rallavex.aleph.core.binding;

import com.rallavex.aleph.core.annotation.BuiltIn;
import com.rallavex.aleph.core.annotation.Label;
import com.rallavex.aleph.core.annotation.Pattern;
import com.rallavex.aleph.core.annotation.Property;
import com.rallavex.aleph.core.annotation.PropertyAnyGetter;
import com.rallavex.aleph.core.annotation.PropertyAnySetter;
import com.rallavex.aleph.core.annotation.PropertyGetter;
import com.rallavex.aleph.core.annotation.PropertyIgnore;
import com.rallavex.aleph.core.annotation.PropertySetter;
import com.rallavex.aleph.core.exception.AlephBindingException;
import com.rallavex.aleph.core.exception.AlephReflectionException;
import com.rallavex.aleph.core.extesion.NamingStrategies;
import com.rallavex.aleph.core.mapper.Model;

import java.lang.invoke.MethodType;
import java.lang.reflect.AccessibleObject;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.temporal.TemporalAccessor;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * The mapping of one model class: its {@link Label} tag and naming, the column of each field
 * ({@link Property} alias, {@link PropertyIgnore}, {@link BuiltIn}), the {@link PropertyGetter} and
 * {@link PropertySetter} methods, the any-getter and any-setter, and {@link Pattern} date fields.
 * Fields of built-in classes and built-in fields are mapped through their getter and setter
 * methods but are not columns.
 */
@SuppressWarnings("all")
public class MappedDefinition<M extends Model> {

    private static final String DEFAULT = "##default";

    public final String tag;
    public final Class<M> mappedEntityType;

    final Configuration configuration;
    final boolean edge;
    final NamingStrategies naming;
    /**
     * Columns in field order, then the getter-only keys.
     */
    final List<String> columns = new ArrayList<>();
    final Map<String, Field> fields = new HashMap<>();
    final Map<String, String> fieldColumns = new HashMap<>();
    final Map<String, Method> getters = new HashMap<>();
    final Map<String, Method> setters = new HashMap<>();
    final Map<String, String> methodColumns = new HashMap<>();
    Method anyGetter;
    Method anySetter;

    public MappedDefinition(final Configuration configuration, final Class<M> mappedEntityType) {
        this(configuration, mappedEntityType, false);
    }

    /**
     * @param lenient when false the class must be labelled, as a mapper's model is; when true a
     *                class without {@link Label}, such as a plain Model.V, gets a null tag
     */
    public MappedDefinition(final Configuration configuration, final Class<M> mappedEntityType, final boolean lenient) {
        this.configuration = configuration;
        this.mappedEntityType = mappedEntityType;
        this.edge = Model.E.class.isAssignableFrom(mappedEntityType);
        final Label label = mappedEntityType.getAnnotation(Label.class);
        if (label == null && !lenient) {
            throw new AlephBindingException("Model " + mappedEntityType + " must be annotated with @Label.");
        }
        this.tag = label == null ? null : label.value();
        this.naming = label == null ? NamingStrategies.SNAKE_CASE : label.naming();

        final LinkedList<Class<?>> hierarchy = new LinkedList<>();
        for (Class<?> c = mappedEntityType; c != null && c != Object.class; c = c.getSuperclass()) {
            hierarchy.addFirst(c);
        }
        for (Class<?> c : hierarchy) {
            final boolean builtInClass = c.isAnnotationPresent(BuiltIn.class);
            for (Field field : c.getDeclaredFields()) {
                final int modifiers = field.getModifiers();
                if (Modifier.isStatic(modifiers) || Modifier.isTransient(modifiers) || field.isSynthetic()
                    || builtInClass || field.isAnnotationPresent(BuiltIn.class)
                    || field.isAnnotationPresent(PropertyIgnore.class)) {
                    continue;
                }
                final Property property = field.getAnnotation(Property.class);
                final String column = property == null || property.value().isEmpty()
                    ? naming.translate(field.getName()) : property.value();
                fields.put(column, accessible(field));
                fieldColumns.put(field.getName(), column);
                columns.add(column);
            }
        }
        // Subclass methods first, so an override's annotation wins.
        for (Class<?> c = mappedEntityType; c != null && c != Object.class; c = c.getSuperclass()) {
            final boolean builtInClass = c.isAnnotationPresent(BuiltIn.class);
            for (Method method : c.getDeclaredMethods()) {
                if (method.isBridge() || method.isSynthetic() || Modifier.isStatic(method.getModifiers())) {
                    continue;
                }
                final PropertyGetter getter = method.getAnnotation(PropertyGetter.class);
                if (getter != null && method.getParameterCount() == 0) {
                    final String key = key(getter.value(), method);
                    methodColumns.putIfAbsent(method.getName(), key);
                    if (getters.putIfAbsent(key, accessible(method)) == null && !builtInClass && !columns.contains(key)) {
                        columns.add(key);
                    }
                }
                final PropertySetter setter = method.getAnnotation(PropertySetter.class);
                if (setter != null && method.getParameterCount() == 1) {
                    setters.putIfAbsent(key(setter.value(), method), accessible(method));
                }
                if (anyGetter == null && method.isAnnotationPresent(PropertyAnyGetter.class) && method.getParameterCount() == 0) {
                    anyGetter = accessible(method);
                }
                if (anySetter == null && method.isAnnotationPresent(PropertyAnySetter.class) && method.getParameterCount() == 2) {
                    anySetter = accessible(method);
                }
            }
        }
    }

    private String key(final String value, final Method method) {
        return value.isEmpty() ? naming.translate(beanName(method.getName())) : value;
    }

    private static String beanName(final String methodName) {
        final int prefix = methodName.startsWith("get") || methodName.startsWith("set") ? 3
            : methodName.startsWith("is") ? 2 : 0;
        if (prefix == 0 || methodName.length() == prefix) {
            return methodName;
        }
        return Character.toLowerCase(methodName.charAt(prefix)) + methodName.substring(prefix + 1);
    }

    private static <A extends AccessibleObject> A accessible(final A member) {
        member.setAccessible(true);
        return member;
    }

    /**
     * The base method of {@link AlephDialect} that a mapper method of this name runs.
     */
    AlephDialect namespace(final String methodName) {
        try {
            return edge ? AlephDialect.E.valueOf(methodName) : AlephDialect.V.valueOf(methodName);
        } catch (IllegalArgumentException e) {
            throw new AlephBindingException("Mapper method '" + methodName + "' has no dialect.", e);
        }
    }

    /**
     * The columns a statement writes for this model.
     */
    public List<String> columns() {
        return Collections.unmodifiableList(columns);
    }

    /**
     * The column a getter method reads: a {@link PropertyGetter} key, or the column of the field
     * that a bean getter or a same-named accessor reads.
     */
    public String getColumn(final String implMethodName) {
        final String column = methodColumns.containsKey(implMethodName) ? methodColumns.get(implMethodName)
            : fieldColumns.containsKey(implMethodName) ? fieldColumns.get(implMethodName)
            : fieldColumns.get(beanName(implMethodName));
        if (column == null) {
            throw new AlephBindingException("Method " + implMethodName + " of " + mappedEntityType + " maps no column.");
        }
        return column;
    }

    /**
     * The value of a column or property key.
     *
     * @param formatted when true a {@link Pattern} date is given as the text a statement writes
     */
    public Object getter(final M model, final String property, final boolean formatted) {
        final Field field = fields.get(property);
        final Method getter = getters.get(property);
        final Object value;
        try {
            if (getter != null) {
                value = getter.invoke(model);
            } else if (field != null) {
                value = field.get(model);
            } else if (anyGetter != null) {
                final Map<String, Object> any = (Map<String, Object>) anyGetter.invoke(model);
                value = any == null ? null : any.get(property);
            } else {
                throw new AlephBindingException("No property '" + property + "' in " + mappedEntityType);
            }
        } catch (ReflectiveOperationException e) {
            throw new AlephReflectionException("Reading '" + property + "' of " + mappedEntityType + " failed", e);
        }
        final Pattern pattern = field == null ? null : field.getAnnotation(Pattern.class);
        if (!formatted || pattern == null || value == null) {
            return value;
        }
        if (value instanceof Date) {
            return dateFormat(pattern).format((Date) value);
        }
        return value instanceof TemporalAccessor ? formatter(pattern).format((TemporalAccessor) value) : value;
    }

    /**
     * The Java type a result handler gives for a property: text for a {@link Pattern} date, else
     * the setter's parameter type or the field's type, boxed; null where only the any-setter takes
     * the property.
     */
    public Class<?> propertyType(final String property) {
        final Field field = fields.get(property);
        if (field != null && field.isAnnotationPresent(Pattern.class)) {
            return String.class;
        }
        final Method setter = setters.get(property);
        final Class<?> type = setter != null ? setter.getParameterTypes()[0] : field != null ? field.getType() : null;
        return type == null ? null : MethodType.methodType(type).wrap().returnType();
    }

    /**
     * Sets a property from a result: through its {@link PropertySetter} method, its field (a
     * {@link Pattern} date parsed from its text) or the any-setter. A property the model does not
     * map is left out.
     */
    public void setter(final M model, final String property, final Object value) {
        final Field field = fields.get(property);
        final Method setter = setters.get(property);
        final Pattern pattern = field == null ? null : field.getAnnotation(Pattern.class);
        try {
            Object converted = value;
            if (pattern != null && value instanceof String) {
                converted = Date.class.isAssignableFrom(field.getType()) ? dateFormat(pattern).parse((String) value)
                    : TemporalAccessor.class.isAssignableFrom(field.getType())
                    ? field.getType().getMethod("from", TemporalAccessor.class).invoke(null, formatter(pattern).parse((String) value))
                    : value;
            }
            if (setter != null) {
                setter.invoke(model, converted);
            } else if (field != null) {
                if (converted != null || !field.getType().isPrimitive()) {
                    field.set(model, converted);
                }
            } else if (anySetter != null) {
                anySetter.invoke(model, property, converted);
            }
        } catch (ReflectiveOperationException | ParseException | RuntimeException e) {
            throw new AlephReflectionException("Setting '" + property + "' of " + mappedEntityType + " failed", e);
        }
    }

    private static Locale locale(final Pattern pattern) {
        return DEFAULT.equals(pattern.locale()) ? Locale.getDefault() : Locale.forLanguageTag(pattern.locale());
    }

    private static SimpleDateFormat dateFormat(final Pattern pattern) {
        final SimpleDateFormat format = new SimpleDateFormat(pattern.value(), locale(pattern));
        format.setTimeZone(DEFAULT.equals(pattern.timezone()) ? TimeZone.getDefault() : TimeZone.getTimeZone(pattern.timezone()));
        return format;
    }

    private static DateTimeFormatter formatter(final Pattern pattern) {
        return DateTimeFormatter.ofPattern(pattern.value(), locale(pattern))
            .withZone(DEFAULT.equals(pattern.timezone()) ? ZoneId.systemDefault() : ZoneId.of(pattern.timezone()));
    }
}
