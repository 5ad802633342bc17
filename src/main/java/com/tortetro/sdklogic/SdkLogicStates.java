/*
 * Groups private static int slots into nested final classes. None of the slots has an initializer,
 * so each starts at 0 when its class loads, and no method in these classes reads or writes them.
 * Because the fields are private, only code inside SdkLogicStates and its nested classes can reach
 * them. Each group has only the implicit no-argument constructor.
 */
package com.tortetro.sdklogic;

public final class SdkLogicStates {
    /**
     * Three independent slots, each starting at 0.
     */
    public static final class SlotGroupA {
        private static int slotHd;
        private static int slotHe;
        private static int slotHf;
    }
    /**
     * Declares no members at all, so nothing can be stored in it.
     */
    public static final class SlotGroupEmpty {
    }
    public static final class SlotGroupB {
        /**
         * Six slots, each a separate static int rather than an element of an array, so they are
         * reached by name and not by index.
         */
        private static int slotKu;
        private static int slotKv;
        private static int slotKw;
        private static int slotKx;
        private static int slotKy;
        private static int slotKz;
    }
    public static final class SlotGroupC {
        /**
         * A single slot; SlotGroupD below likewise holds exactly one.
         */
        private static int slotWI;
    }
    public static final class SlotGroupD {
        private static int slotXC;
    }
    public static final class SlotGroupE {
        /**
         * The largest group, with sixty-three separate static int slots that all start at 0 and
         * keep their values for as long as the class stays loaded.
         */
        private static int slotXE;
        private static int slotXF;
        private static int slotXG;
        private static int slotXH;
        private static int slotXI;
        private static int slotXJ;
        private static int slotXK;
        private static int slotXL;
        private static int slotXM;
        private static int slotXN;
        private static int slotXO;
        private static int slotXP;
        private static int slotYj;
        private static int slotYp;
        private static int slotYq;
        private static int slotYr;
        private static int slotYs;
        private static int slotYt;
        private static int slotYu;
        private static int slotYv;
        private static int slotYw;
        private static int slotYx;
        private static int slotYy;
        private static int slotYz;
        private static int slotYA;
        private static int slotYB;
        private static int slotYC;
        private static int slotYD;
        private static int slotYE;
        private static int slotYF;
        private static int slotYG;
        private static int slotYH;
        private static int slotYI;
        private static int slotYJ;
        private static int slotYK;
        private static int slotYL;
        private static int slotYM;
        private static int slotYN;
        private static int slotYO;
        private static int slotYP;
        private static int slotYQ;
        private static int slotYR;
        private static int slotYS;
        private static int slotYT;
        private static int slotYU;
        private static int slotYV;
        private static int slotYW;
        private static int slotYX;
        private static int slotYY;
        /**
         * Names switch from the slotX and slotY pattern to slotC, but these fields are of the same
         * kind and also start at 0.
         */
        private static int slotCA;
        private static int slotCB;
        private static int slotCC;
        private static int slotCD;
        private static int slotCE;
        private static int slotCF;
        private static int slotCG;
        private static int slotCH;
        private static int slotCI;
        private static int slotCJ;
        private static int slotCK;
        private static int slotCL;
        private static int slotCM;
        private static int slotCN;
    }
}
