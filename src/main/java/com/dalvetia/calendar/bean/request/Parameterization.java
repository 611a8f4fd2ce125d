/*
 * Lets a request bean turn its fields into a map of string parameters.
 */
package com.dalvetia.calendar.bean.request;

import java.util.Map;

public interface Parameterization {
    Map<String, String> toParams();
}
