/*
 * Authentication is the only screen that can be named this way.
 */
package si.valrinia.next.mobile.android.common;

/**
 * Names the screen that opened another one, passed as the "sourceActivity" extra.
 */
public enum EActivity {
    Authentication
}
