package BraroNex;

import CORPRAL.PlasmagramContent;

import RpiLib.RPI_ControlPar;
import RpiLib.RpiLXX;

/**
 * Plasmagram content that also carries its own SignatureMatching_RD, so later steps can reach the
 * detector through the content object.
 */
public class PlasmagramContentWithRD_SM extends PlasmagramContent {
   // The original plasmagram is held in the parent class
   // We add one object to easy access the Resonance Detector and its data
   public SignatureMatching_RD braroNex = new SignatureMatching_RD();

   // - - - - - - - - - - - - - - - - - - - - -- - - - - - - -
   public void setPlasmagram ( RPI_ControlPar cp, RpiLXX LXX) {
      // The parent keeps the plasmagram, and the detector gets the same LXX and control
      // parameters.
      super.setPlasmagram ( LXX );
      braroNex.setLXX ( LXX );
      braroNex.setCp  ( cp  );
   }
}
