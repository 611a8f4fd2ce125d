/*
 * Declares a FileProvider subclass that adds nothing and keeps all inherited behaviour.
 */
package com.dalvetia.calendar.utils;

import android.support.v4.content.FileProvider;

public class BuglyFileProvider extends FileProvider {
}
