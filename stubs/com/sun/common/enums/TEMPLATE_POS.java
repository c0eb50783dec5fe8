// Stand-in for the Sun ad SDK: where a template ad stands.
package com.sun.common.enums;

public enum TEMPLATE_POS {
    Center,
    Bottom
}
