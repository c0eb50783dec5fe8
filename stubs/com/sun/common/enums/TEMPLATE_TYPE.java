// Stand-in for the Sun ad SDK: the template ads that the app shows.
package com.sun.common.enums;

public enum TEMPLATE_TYPE {
    L_IMG_R_TXT_TITLE_A,
    L_IMG_R_TXT_TITLE_B,
    T_IMG_B_TXT_BIG
}
