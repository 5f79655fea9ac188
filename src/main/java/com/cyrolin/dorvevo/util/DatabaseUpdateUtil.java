package com.cyrolin.dorvevo.util;

public class DatabaseUpdateUtil {

}
