// Stand-in for the Sun ad SDK: a template ad and its two positions.
package com.sun.common.infos;

import com.sun.common.enums.TEMPLATE_POS;
import com.sun.common.enums.TEMPLATE_TYPE;

public class TempLateInfo {
    public final TEMPLATE_TYPE type;
    public final PosInfo pos;
    public final PosInfo pos2;

    public TempLateInfo(TEMPLATE_TYPE type, PosInfo pos, PosInfo pos2) {
        this.type = type;
        this.pos = pos;
        this.pos2 = pos2;
    }

    public static class PosInfo {
        public final TEMPLATE_POS pos;
        public final int offset;

        public PosInfo(TEMPLATE_POS pos, int offset) {
            this.pos = pos;
            this.offset = offset;
        }

        @Override
        public String toString() {
            return pos + "+" + offset;
        }
    }
}
