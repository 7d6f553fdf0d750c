package renlezo.llc;

public class Zenture_Const {
    /** Placement id of the interstitial shown before a save or share. */
    public static final String FB_INTRESTITIAL_AD_PUB_ID_Down_share = "FB_INTRESTITIAL_AD_PUB_ID_Down_share";
}
