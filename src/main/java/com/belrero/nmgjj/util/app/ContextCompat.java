package com.belrero.nmgjj.util.app;

/**
 * The support library's ContextCompat (checkSelfPermission) under the app's package.
 */
public class ContextCompat extends android.support.v4.content.ContextCompat {
}
