package request;

public abstract class ToStrings {

    /**
     * s lists field names separated by ';', matched by position to objarray. Example: values {x},
     * class Foo and "a" give "Foo[a=x]".
     */
    public static String format(Object[] objarray, Class cls, String s) {
        String as[] = null;
        // An empty name list gives "Foo[]" without reading objarray.
        if (s.length() == 0) {
            as = new String[0];
        } else {
            as = s.split(";");
        }
        StringBuilder builder = new StringBuilder();
        builder.append(cls.getSimpleName());
        builder.append("[");
        for (int i = 0; i < as.length; i++) {
            builder.append(as[i]);
            builder.append("=");
            builder.append(objarray[i]);
            if (i != as.length - 1) {
                builder.append(", ");
            }
        }
        builder.append("]");
        return builder.toString();
    }
}
