/*
 * Holds permission name strings under this app's package, so code can refer to them by constant.
 */
package com.selteza.boy;

public final class Manifest {

    public static final class permission {
        public static final String C2D_MESSAGE = "com.selteza.boy.permission.C2D_MESSAGE";
        public static final String RECEIVE_ADM_MESSAGE = "com.selteza.boy.permission.RECEIVE_ADM_MESSAGE";
    }
}
