/*
 * Exposes one permission name as a string constant for code to reference.
 */
package br.com.draderex.catevolution;

public final class Manifest {
    public static final class permission {
        public static final java.lang.String C2D_MESSAGE = "br.com.draderex.catevolution.permission.C2D_MESSAGE";
    }
}
