package request;

public abstract class ToStrings {

    /**
     * names lists field names separated by ';', matched by position to values. Example: values {x},
     * class Foo and "a" give "Foo[a=x]".
     */
    public static String format(Object[] values, Class cls, String names) {
        String fieldNames[] = null;
        // An empty name list gives "Foo[]" without reading values.
        if (names.length() == 0) {
            fieldNames = new String[0];
        } else {
            fieldNames = names.split(";");
        }
        StringBuilder builder = new StringBuilder();
        builder.append(cls.getSimpleName());
        builder.append("[");
        for (int i = 0; i < fieldNames.length; i++) {
            builder.append(fieldNames[i]);
            builder.append("=");
            builder.append(values[i]);
            if (i != fieldNames.length - 1) {
                builder.append(", ");
            }
        }
        builder.append("]");
        return builder.toString();
    }
}
