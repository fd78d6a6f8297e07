// Stands in for the library class com.jj.caldroidlibrary.f (not available; its name is obfuscated as the callers use it); written from its callers.
package com.jj.caldroidlibrary;

/**
 * One record shown under the calendar: four text fields, filled from a record's "a", "b", "c"
 * and "d" values and shown in that order on one row.
 */
public class f {

    private String a;
    private String b;
    private String c;
    private String d;

    public void a(String a) {
        this.a = a;
    }

    public void b(String b) {
        this.b = b;
    }

    public void c(String c) {
        this.c = c;
    }

    public void d(String d) {
        this.d = d;
    }

    /** The row text: the four fields, empty ones left out, separated by two spaces. */
    String rowText() {
        StringBuilder text = new StringBuilder();
        for (String part : new String[]{a, b, c, d}) {
            if (part != null && part.length() > 0) {
                if (text.length() > 0) {
                    text.append("  ");
                }
                text.append(part);
            }
        }
        return text.toString();
    }
}
