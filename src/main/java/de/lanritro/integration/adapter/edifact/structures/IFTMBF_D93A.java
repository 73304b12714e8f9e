/*
 * Splits the segments of an IFTMBF message into nested segment groups by running a Segmenter over
 * the UNH group, starting from the SG0 state. Each state class fills a tag table in its
 * constructor. An addOp call with a tag alone lists a segment tag. A call with a number and class
 * pairs a tag with a nested group number and that group's state class. Group numbers 1 to 30 each
 * appear exactly once across all tables, nested up to four levels below SG0.
 */
package de.lanritro.integration.adapter.edifact.structures;

import de.lanritro.integration.adapter.edifact.SegmentGroupSC;
import de.lanritro.integration.adapter.edifact.UnhHandler;

/**
 * This Class generates the Segment Groups from a given
 * SegmentGroupSC (that should contain an IFTMBF message) and hangs them into it.
 * 
 */
public class IFTMBF_D93A implements UnhHandler {




    /**
     * Each call builds a new Segmenter with a new SG0, so no state is shared between messages.
     */
    public void handleUNH(SegmentGroupSC unh) {
        Segmenter seg = new Segmenter(unh, new SG0());
        seg.run();
    }



    static class SG0 extends SG_State{
        SG0(){
            addOp("UNH");
            addOp("BGM");
            addOp("CTA");
            addOp("COM");
            addOp("DTM");
            addOp("TSR");
            addOp("FTX");
            addOp("CNT");
            // In every table, a tag given with a group number and class is also the first tag
            // added by that class. For example, LOC opens SG1, whose table begins with LOC.
            addOp("LOC", 1, SG1.class);
            addOp("TOD", 2, SG2.class);
            addOp("RFF", 3, SG3.class);
            addOp("GOR", 4, SG4.class);
            // Number 5 is skipped here because SG5 is nested inside SG4 through DOC.
            addOp("TCC", 6, SG6.class);
            addOp("TDT", 7, SG7.class);
            addOp("NAD", 9, SG9.class);
            addOp("GID", 14, SG14.class);
            // The numbers jump from 14 to 29 because 15 to 28 are all used by groups nested under
            // SG14.
            addOp("EQD", 29, SG29.class);
            addOp("UNT");
            // This constructor, like every state class below, first adds its own opening tag (UNH
            // here), then removes entry 0 of the inherited order list.
            order.remove(0);
        }

    }
        static class SG1 extends SG_State{
        SG1(){
            addOp("LOC");
            addOp("DTM");
            order.remove(0);
        }
    }
        static class SG2 extends SG_State{
        SG2(){
            addOp("TOD");
            addOp("LOC");
            order.remove(0);
        }
    }
        static class SG3 extends SG_State{
        SG3(){
            addOp("RFF");
            addOp("DTM");
            order.remove(0);
        }
    }
        static class SG4 extends SG_State{
        SG4(){
            addOp("GOR");
            addOp("FTX");
            // DOC opens a different group depending on the enclosing state: SG5 under SG4, SG11
            // under SG9 and SG21 under SG14.
            addOp("DOC", 5, SG5.class);
            order.remove(0);
        }
    }
        static class SG5 extends SG_State{
        SG5(){
            addOp("DOC");
            addOp("DTM");
            order.remove(0);
        }
    }
        static class SG6 extends SG_State{
        SG6(){
            addOp("TCC");
            addOp("LOC");
            addOp("FTX");
            addOp("CUX");
            addOp("PRI");
            addOp("EQN");
            addOp("PCD");
            addOp("MOA");
            addOp("QTY");
            order.remove(0);
        }
    }
        static class SG7 extends SG_State{
        SG7(){
            addOp("TDT");
            addOp("DTM");
            addOp("TSR");
            addOp("LOC");
            // RFF likewise maps to SG3 at the top level, SG8 under SG7, SG12 under SG9 and SG19
            // under SG14. The same tag therefore yields a different group number by context.
            addOp("RFF", 8, SG8.class);
            order.remove(0);
        }
    }
        static class SG8 extends SG_State{
        SG8(){
            addOp("RFF");
            addOp("DTM");
            order.remove(0);
        }
    }
        static class SG9 extends SG_State{
        SG9(){
            addOp("NAD");
            addOp("LOC");
            // SG9 opens four sibling groups, numbered 10 to 13 in the order they are listed.
            addOp("CTA", 10, SG10.class);
            addOp("DOC", 11, SG11.class);
            addOp("RFF", 12, SG12.class);
            addOp("CPI", 13, SG13.class);
            order.remove(0);
        }
    }
        static class SG10 extends SG_State{
        SG10(){
            addOp("CTA");
            addOp("COM");
            order.remove(0);
        }
    }
        static class SG11 extends SG_State{
        SG11(){
            addOp("DOC");
            addOp("DTM");
            order.remove(0);
        }
    }
        static class SG12 extends SG_State{
        SG12(){
            addOp("RFF");
            addOp("DTM");
            order.remove(0);
        }
    }
        static class SG13 extends SG_State{
        SG13(){
            addOp("CPI");
            addOp("CUX");
            addOp("LOC");
            addOp("MOA");
            order.remove(0);
        }
    }
        static class SG14 extends SG_State{
        SG14(){
            addOp("GID");
            addOp("HAN");
            addOp("TMP");
            addOp("RNG");
            addOp("TMD");
            addOp("LOC");
            addOp("MOA");
            addOp("PIA");
            addOp("FTX");
            // SG14 opens nine nested groups, numbered 15 to 24 without 23.
            addOp("NAD", 15, SG15.class);
            addOp("GDS", 16, SG16.class);
            addOp("MEA", 17, SG17.class);
            addOp("DIM", 18, SG18.class);
            addOp("RFF", 19, SG19.class);
            addOp("PCI", 20, SG20.class);
            addOp("DOC", 21, SG21.class);
            addOp("TPL", 22, SG22.class);
            // DGS takes number 24 because 23 is already used by the MEA group inside SG22.
            addOp("DGS", 24, SG24.class);
            order.remove(0);
        }
    }
        static class SG15 extends SG_State{
        SG15(){
            addOp("NAD");
            addOp("DTM");
            order.remove(0);
        }
    }
        static class SG16 extends SG_State{
        SG16(){
            addOp("GDS");
            addOp("FTX");
            order.remove(0);
        }
    }
        static class SG17 extends SG_State{
        SG17(){
            addOp("MEA");
            addOp("EQN");
            order.remove(0);
        }
    }
        static class SG18 extends SG_State{
        SG18(){
            addOp("DIM");
            addOp("EQN");
            order.remove(0);
        }
    }
        static class SG19 extends SG_State{
        SG19(){
            addOp("RFF");
            addOp("DTM");
            order.remove(0);
        }
    }
        static class SG20 extends SG_State{
        SG20(){
            addOp("PCI");
            addOp("RFF");
            addOp("DTM");
            order.remove(0);
        }
    }
        static class SG21 extends SG_State{
        SG21(){
            addOp("DOC");
            addOp("DTM");
            order.remove(0);
        }
    }
        static class SG22 extends SG_State{
        SG22(){
            addOp("TPL");
            // MEA opens SG17, SG23, SG26 or SG28 depending on the enclosing group. Each of those
            // tables holds exactly MEA and EQN.
            addOp("MEA", 23, SG23.class);
            order.remove(0);
        }
    }
        static class SG23 extends SG_State{
        SG23(){
            addOp("MEA");
            addOp("EQN");
            order.remove(0);
        }
    }
        static class SG24 extends SG_State{
        SG24(){
            addOp("DGS");
            addOp("FTX");
            // CTA opens SG25 here and SG10 under SG9, and both tables hold CTA and COM.
            addOp("CTA", 25, SG25.class);
            addOp("MEA", 26, SG26.class);
            addOp("SGP", 27, SG27.class);
            order.remove(0);
        }
    }
        static class SG25 extends SG_State{
        SG25(){
            addOp("CTA");
            addOp("COM");
            order.remove(0);
        }
    }
        static class SG26 extends SG_State{
        SG26(){
            addOp("MEA");
            addOp("EQN");
            order.remove(0);
        }
    }
        static class SG27 extends SG_State{
        SG27(){
            addOp("SGP");
            // SG28 is the deepest group, reached through SG14, SG24 and SG27.
            addOp("MEA", 28, SG28.class);
            order.remove(0);
        }
    }
        static class SG28 extends SG_State{
        SG28(){
            addOp("MEA");
            addOp("EQN");
            order.remove(0);
        }
    }
        /**
         * SG29 and its nested SG30 take the last two numbers, after the whole SG14 subtree.
         */
        static class SG29 extends SG_State{
        SG29(){
            addOp("EQD");
            addOp("EQN");
            addOp("TMD");
            addOp("MEA");
            addOp("DIM");
            addOp("TPL");
            addOp("HAN");
            addOp("TMP");
            addOp("FTX");
            // NAD also opens SG9 at the top level and SG15 under SG14.
            addOp("NAD", 30, SG30.class);
            order.remove(0);
        }
    }
        static class SG30 extends SG_State{
        SG30(){
            // SG30 holds the same two tags, NAD and DTM, as SG15.
            addOp("NAD");
            addOp("DTM");
            order.remove(0);
        }
    }
}
