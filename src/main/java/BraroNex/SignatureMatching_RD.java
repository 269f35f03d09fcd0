package BraroNex;

import General.ApplicationProperties;
import General.FC;
import General.LeastSquaresFit;
import General.ParamDesc;
import General.TimeScale;
import General.WaitWindow;

import RpiLib.LocalPlasma;
import RpiLib.PredictedOrbit;
import RpiLib.RepresentationCodes;

import java.awt.Color;


/**
* BraroNex using SignatureDetector to spot signs of
* the resonances in the spectrum and then using a massive exaustive
* search to find the optimal plasma parameters.
*/
public class SignatureMatching_RD extends BraroNex_2{
	
 /*******************************************************************************
*       
*       Constants
*       
*******************************************************************************/

	private static final String NAME           = "SignatureMatching";
	private static final String version        = "1.0";

  public  static final int ALL_RANGES   = 0;
  public  static final int LOWER_RANGES = 1;

  public  static final double LOWER_LENGTH_RE = 1;  //lower portion of the scan

  public  static final double OUTSIDE_PLASMAGRAM     = -1;
  public  static final double TOO_FAR_FROM_DATA      = -2;
  public  static final double NO_RESONANCE_IN_SIGHT  = -3;
  public  static final double VALID_FREQUENCY_FOUND  = -4;
  public  static final double HIT_EXISTING_RESONANCE = -5;

  public  static final int TIGHT_FIT = 1;
  public  static final int LOOSE_FIT = 2;

  public  static int           savedRepresentation;

  public static final Color PEAK_COLORS[] = {
                                            Color.white,
                                            Color.black,
                                            Color.red,
                                            Color.green,
                                            new Color(245,141,227),  //pink
                                            new Color(40,216,254),   //cyan
                                            Color.white,
                                            Color.white,
                                            Color.white,
                                            Color.white,
                                            Color.orange,
                                            new Color(162,254,193),  //seafoam
                                            new Color(160,4,178),    //purple
                                            Color.blue
                                         };

  public static final int PERCENT_TAKEN_BY_SATURATED_AMPLITUDES_PULSE   = 90;
  public static final int PERCENT_TAKEN_BY_SATURATED_AMPLITUDES_CHIPCODE = 80;

  public static final int PERCENT_OF_MAX_FOR_SATURATED_AMPLITUDE_PULSE   = 90;
  public static final int PERCENT_OF_MAX_FOR_SATURATED_AMPLITUDE_CHIPCODE = 80;
  
 /*******************************************************************************
*       
*       Variables
*       
*******************************************************************************/

  public int percentTakenBySaturatedAmplitudes;
  public int percentOfMaxForSaturation;
  
  private LocalPlasma         tpc = new LocalPlasma();

  private float[]             tmp = new float[6];
  private float oneRangeScan[] = new float[1024];

  public boolean[] validFrequency = new boolean[256];

  private float  bestContrast;

  private LeastSquaresFit lsf = new LeastSquaresFit();
  
 
 /*******************************************************************************
*       
*       Functions
*       
*******************************************************************************/

/**
* Performs the next step of the algorithm.
* @param waitWindow progress window to update
* @return false if the processing stopped after a step
*/
@Override
public             boolean nextStep(WaitWindow waitWindow){

  // Each case falls through into the next, so a run resumes at stepNumber and continues until a
  // step returns false under stopAfterEachStep or step 9 finishes.
  switch(stepNumber){

    case 1:
      
      if(waitWindow != null){
        waitWindow.setProgressBarValue(0.1);
        waitWindow.setTitle("Loading data...");
      }
      
      // Saved here because step 7 switches the representation for tagging; step 9 restores it.
      savedRepresentation = LXX.getRepresentation();

      loadData();
      if(verboseOption && !consoleMode && plasmagramImage != null) plasmagramImage.setOptimalColorLegend();

      // Incremented before the optional filter return, so a stop here resumes at step 2 without
      // reloading data.
      stepNumber++;

      if(SignatureFilter.filterModel > 0){
        signatureFilter.run();
        draw("Filter applied");
        if(stopAfterEachStep) return false;
      }

    case 2:

      if(waitWindow != null){
        waitWindow.setProgressBarValue(0.2);
        waitWindow.setTitle("Seeking intervals... ");
      }

      findValidFrequencyIntervals();
      draw("Valid intervals found");
      drawValidFrequencyIntervals();

      stepNumber++;
      if(stopAfterEachStep) return false;

    case 3:

      if(waitWindow != null){
        waitWindow.setProgressBarValue(0.3);
        waitWindow.setTitle("Seeking peaks...");
      }

      findValidPeaks();

      draw("Valid peaks found");
      drawValidFrequencyIntervals();
      drawValidPeaks();
      drawResonanceProfile(oneFreqScan);

      stepNumber++;
      if(stopAfterEachStep) return false;

    case 4:

      if(waitWindow != null){
        waitWindow.setProgressBarValue(0.4);
        waitWindow.setTitle("Detecting signatures...");
      }

      findSignatures();

      draw("Signatures marked");
      drawValidFrequencyIntervals();
      drawValidPeaks();

      stepNumber++;
      if(stopAfterEachStep) return false;

    case 5:

      if(waitWindow != null){
        waitWindow.setProgressBarValue(0.5);
        waitWindow.setTitle("Matching fce...");
      }

      //match the gyroharmonics to the peaks using tight fitting
      double quality = findGyrofrequencyByExaustiveFitting();

      // Steps 6 and 7 read the harmonics and visibility flags that step 5 left in
      // LXX.si.localPlasma.
      draw("fH="+FC.DoubleToString(LXX.si.localPlasma.gyroFrequency_kHz(),7,3)+" quality="+FC.DoubleToString(quality,5,2));
      drawValidFrequencyIntervals();
      drawValidPeaks();

      LXX.si.localPlasma.setAvailable(true);

      stepNumber++;
      if(stopAfterEachStep) return false;


    case 6:

      if(waitWindow != null){
        waitWindow.setProgressBarValue(0.6);
        waitWindow.setTitle("Matching fpe...");
      }

      //match fpe, fT and the Q resonances, then tag the peaks left unmatched
      findPlasmaFrequencyByExaustiveFitting();
      tagUnmatchedResonances();

      String statusText = "fH="+FC.DoubleToString(LXX.si.localPlasma.gyroFrequency_kHz(),7,3)+" fp="+FC.DoubleToString(LXX.si.localPlasma.plasmaFrequency_kHz(),7,3)+" fT="+FC.DoubleToString(LXX.si.localPlasma.upperHybridFrequency_kHz(),7,3);
      if(LXX.si.localPlasma.isVisible(35)) statusText+= " fQ2="+FC.DoubleToString(LXX.si.localPlasma.frequency_kHz(35),7,3);
      if(LXX.si.localPlasma.isVisible(36)) statusText+= " fQ3="+FC.DoubleToString(LXX.si.localPlasma.frequency_kHz(36),7,3);
      if(LXX.si.localPlasma.isVisible(37)) statusText+= " fQ4="+FC.DoubleToString(LXX.si.localPlasma.frequency_kHz(37),7,3);
      draw(statusText);
      drawValidFrequencyIntervals();
      drawValidPeaks();

      stepNumber++;
      if(stopAfterEachStep) return false;

    case 7:

      if(waitWindow != null){
        waitWindow.setProgressBarValue(0.8);
        waitWindow.setTitle("Tagging resonances...");
      }

      RepresentationCodes.setRepresentation(removalRepresentationCode);
      LXX.setRepresentation(RepresentationCodes.representation);

      chosenAntenna = RepresentationCodes.a3;
      // For schedules 17 and 18 with program below 5, a1 is used instead of a3.
      if((LXX.preface.schedule==17 || LXX.preface.schedule==18) && LXX.preface.program<5) chosenAntenna = RepresentationCodes.a1;

      LXX.fillPlasmagramData(-1,chosenAntenna,chosenAntenna);
      if(verboseOption && !consoleMode && plasmagramImage != null) plasmagramImage.setOptimalColorLegend();
      
      tagResonances();
      
      draw("Amplitudes tagged");

      stepNumber++;
      if(stopAfterEachStep) return false;

    case 8:

      if(waitWindow != null){
        waitWindow.setProgressBarValue(0.9);
        waitWindow.setTitle("Localizing signatures...");
      }
      localizeResonances();
      draw("Resonances localized");

      stepNumber++;
      if(stopAfterEachStep) return false;

    case 9:

      // Restored before removal so removeResonances works on the representation that was active
      // when processing started.
      LXX.setRepresentation(savedRepresentation);
      if(removeResonances)  removeResonances();
      return true;

  }; //switch stepNumber

  return true;
} //NextStep


/**
* Fits a line to the amplitudes over the valid ranges for every frequency
* It performs an analysis of the gradient over which defines if the frequency is valid or not
*/
public void findValidFrequencyIntervals(){

  // The x values are range indices 0..n-1, so the fitted slope is amplitude change per range step.
  int totalValidRanges = LXX.preface.totalValidRanges();
  double dX[]          = new double[totalValidRanges];
  double dY[]          = new double[totalValidRanges];

  for(int i=0; i<totalValidRanges; i++){
    dX[i] = i;
  };

  lsf.setup(totalValidRanges,1); //one dimention for time, first order polynomial

  // Waveforms 1, 8 and 9 use the lower chip-code thresholds (80 percent); every other waveform
  // uses the pulse thresholds (90 percent).
  if(LXX.preface.wvForm[0]!=1 &&
     LXX.preface.wvForm[0]!=8 &&
     LXX.preface.wvForm[0]!=9){

    percentTakenBySaturatedAmplitudes = PERCENT_TAKEN_BY_SATURATED_AMPLITUDES_PULSE;
    percentOfMaxForSaturation = PERCENT_OF_MAX_FOR_SATURATED_AMPLITUDE_PULSE;
  } else {
    percentTakenBySaturatedAmplitudes = PERCENT_TAKEN_BY_SATURATED_AMPLITUDES_CHIPCODE;
    percentOfMaxForSaturation = PERCENT_OF_MAX_FOR_SATURATED_AMPLITUDE_CHIPCODE;
  };
  
   
  // Example: maxColorInThisPlasmagram 200 and 90 percent give a saturation amplitude of 180; with
  // 50 valid ranges and 90 percent, more than 45 saturated ranges mark the frequency valid without
  // a fit.
  float saturationAmplitude = (float)(LXX.maxColorInThisPlasmagram * percentOfMaxForSaturation / (double)100);
  int minSaturatedRanges = (int)(totalValidRanges * percentTakenBySaturatedAmplitudes / (double)100);

  for(int ifreq=0; ifreq<LXX.preface.totalFreqs(); ifreq++){
    int countSaturated = 0;
    for(int i=0; i<totalValidRanges; i++){
      dY[i] = LXX.plasmagramData[ifreq][i][0];  //hardwired a3 for tagging
      if(dY[i] > saturationAmplitude) countSaturated++;
    };

    // A mostly saturated scan cannot show a falling slope, so it is accepted directly.
    if(countSaturated > minSaturatedRanges){  //significant portion of the scan is at the saturation
      validFrequency[ifreq] = true;
    } else {

      double minimumSlope = -0.1;
      // Partial saturation flattens the fit, so the required decrease is relaxed from -0.1 to
      // -0.05 per range.
      if(countSaturated > minSaturatedRanges/2) minimumSlope = -0.05; //at least something

      lsf.fit(dX,dY);

      double slope = lsf.coefficient(1);
      // A frequency is valid only when amplitude falls with range more steeply than the threshold.
      validFrequency[ifreq] = slope < minimumSlope;

    };
  }; //ifreq

} //findValidFrequencyIntervals


/**
* Marks local peaks that belong to the valid intervals
*/
public void findValidPeaks(){

  for(int ifreq=0; ifreq<totalFrequencies; ifreq++){
    oneFreqScan[ifreq] = 0;
    for(int irange=0; irange<totalRanges; irange++){
      oneFreqScan[ifreq] += LXX.plasmagramData[ifreq][irange][0];
    };
  }; //ifreq


  for(int ifreq=0; ifreq<totalFrequencies; ifreq++){
    peak[ifreq] = 0;

    if(validFrequency[ifreq]){
      // A frequency is a peak when neither valid neighbour has a strictly larger summed amplitude,
      // so equal neighbours both become peaks. An invalid neighbour or an array edge counts as
      // lower.
      if(ifreq<=0                  || !validFrequency[ifreq-1] || !(oneFreqScan[ifreq-1] > oneFreqScan[ifreq])){
        if(ifreq>=totalFrequencies-1 || !validFrequency[ifreq+1] || !(oneFreqScan[ifreq+1] > oneFreqScan[ifreq])){
          peak[ifreq] = 1;
        }; //upper bound
      }; //lower bound
    };
  }; //ifreq

} //findValidPeaks


/**
* Finds a signature in every valid peak
*/
public void findSignatures(){

  // Reset so that bestContrast ends up as the largest contrast among peaks that pass the
  // evaluation.
  bestContrast = 0;

  for(int ifreq=0; ifreq<totalFrequencies; ifreq++){

    if(peak[ifreq] != 0){
      runSignatureDetector(LXX.preface.indexToFrequency(ifreq));
      evaluateSignatureContrast(ifreq);
    } else {
      contrast[ifreq]=0;
    };
  };

} //findSignatures


/**
* Runs signature detector for a probable resonance at a freq_kHz
* It refines the ranges of the wide band to exclude the peaks from outside the selected resonance
* @param freq_kHz resonance frequency in kHz
*/
public void runSignatureDetector(double freq_kHz){

  // When the band is out of limits, the detector does not run and plasmagramData keeps what the
  // previous call left.
  if(!narrowFreqBand.calculateFreqIndeces(freq_kHz,NARROW_RESONANCE_BAND_KHZ)) return;  //highest resonance scanned out of limits

  while(!validFrequency[narrowFreqBand.freqIndexLeft] && narrowFreqBand.freqIndexLeft < totalFrequencies-1) narrowFreqBand.freqIndexLeft++;  //shorten the narrow range to avoid running on the invalid freqs
  while(!validFrequency[narrowFreqBand.freqIndexRight]&& narrowFreqBand.freqIndexRight> 0                   ) narrowFreqBand.freqIndexRight--;

  wideFreqBand.calculateFreqIndeces(freq_kHz,WIDE_RESONANCE_BAND_KHZ);

  // Both sides are cut just short of the nearest other peak in the wide band, so a neighbouring
  // resonance is not included in this signature.
  for(int i=wideFreqBand.freqIndexCenter-1; i>=wideFreqBand.freqIndexLeft; i--) if(peak[i] != 0){ narrowFreqBand.freqIndexLeft  = i+1; break; };
  for(int i=wideFreqBand.freqIndexCenter+1; i<=wideFreqBand.freqIndexRight;i++) if(peak[i] != 0){ narrowFreqBand.freqIndexRight = i-1; break; };

  signatureDetector.run(wideFreqBand,narrowFreqBand,validFrequency);

} //runSignatureDetector


/**
* Calculates avarage contrast between the peak and its surrounding
* @param ifreq index of the peak to evaluate
*/
public void evaluateSignatureContrast(int ifreq){

  double contrastSum = 0;
  int    numContrastSamples = 0;

  // Entries equal to Float.MAX_VALUE in layer 0 mark detector hits. A peak without a hit in the
  // first range is dropped (peak set to 0), so its contrast is not refreshed by findSignatures.
  if(LXX.plasmagramData[ifreq][0][0] != Float.MAX_VALUE){ //hardwired a1 for the signatures
    peak[ifreq]=0;
    return;
  };

  int gaps = 0;

  for(int i=0; i<totalRanges; i++){

	 if(LXX.plasmagramData[ifreq][i][0] != Float.MAX_VALUE){
      // Scanning stops at the second consecutive range without a hit; a single missing range is
      // tolerated.
      if(++gaps > 1) break;
	 } else gaps = 0;

    if(ifreq > 0){
      // Only the nearest non-hit frequency on each side inside the wide band is compared, using
      // the peak's layer 1 amplitude against the neighbour's layer 0.
      for(int j=ifreq-1; j>=wideFreqBand.freqIndexLeft; j--){    //hardwired a1 for signatures, a3 for amplitudes

        if(LXX.plasmagramData[j][i][0] != Float.MAX_VALUE){

          contrastSum += (LXX.plasmagramData[ifreq][i][1] - LXX.plasmagramData[j][i][0]); //hardwired a1 for signatures, a3 for amplitudes
          numContrastSamples++;
          break;
        };
      };
    };

    if(ifreq < totalFrequencies-1){
      for(int j=ifreq+1; j<=wideFreqBand.freqIndexRight; j++){   //hardwired a1 for signatures, a3 for amplitudes
        if(LXX.plasmagramData[j][i][0] != Float.MAX_VALUE){

          contrastSum += (LXX.plasmagramData[ifreq][i][1] - LXX.plasmagramData[j][i][0]);
          numContrastSamples++;
          break;
        };
      };
    };
  };

  if(numContrastSamples == 0){
    contrast[ifreq]=0;
  } else {
    contrast[ifreq] = (float)(contrastSum / numContrastSamples);
    // Each range contributes up to two samples, and the result is their mean difference.
    if(contrast[ifreq] > bestContrast) bestContrast = contrast[ifreq];
  };

} //evaluateSignatureContrast


//==================== Matching ==============================

/**
* Find the spectral line corresponding to the first harmonic of GH (fH) by brute force
*/
public double findGyrofrequencyByExaustiveFitting(){

  final double DELTA_GYRO                  = 0.01; //step for search around the predicted fc
  // Not final because the search half-width is narrowed below according to fce and distance.
  double       TRIAL_INTERVAL_PERCENT_GYRO = 35;   //define total interval of search

  final double LOW_FC_KHZ   = 4;
  final double LOW_FC_PERCENT_GYRO   = 40;

  final double DISTANCE_FAR_RE   = 2;
  final double LOW_DP_PERCENT_GYRO   = 20;

  final double DISTANCE_NEAR_RE   = 0.5;
  final double LOWEST_DP_PERCENT_GYRO = 10;

  final double EARTH_FAR_RE   = 4;
  final double EARTH_NEAR_RE  = 2;

  TimeScale time = LXX.getControlPar().getMet().toTimeScaleUT(LXX.startMET);

  // When the predicted fce is below 4 kHz, the half-width is 40 percent; otherwise it is 35
  // percent, narrowed to 20 or 10 percent when DPLA or distance to Earth is small.
  if(LXX.CM.predicted_fceStart_kHz < LOW_FC_KHZ){
    TRIAL_INTERVAL_PERCENT_GYRO = LOW_FC_PERCENT_GYRO;
  } else {
    PredictedOrbit po =  cp.getPredictedOrbit();
    if(po.dataExist() && po.valueExist(time)){
      double dpla = po.getDPLA(time);
      if(dpla < DISTANCE_FAR_RE){
        TRIAL_INTERVAL_PERCENT_GYRO = LOW_DP_PERCENT_GYRO;
      };

      // Checked after the far test so the nearest threshold wins.
      if(dpla < DISTANCE_NEAR_RE){
        TRIAL_INTERVAL_PERCENT_GYRO = LOWEST_DP_PERCENT_GYRO;
      };
    } else {
      double distEarth = LXX.SD.distanceToEarth_Re;
      if(distEarth < EARTH_FAR_RE){
        TRIAL_INTERVAL_PERCENT_GYRO = LOW_DP_PERCENT_GYRO;
      };
      if(distEarth < EARTH_NEAR_RE){
        TRIAL_INTERVAL_PERCENT_GYRO = LOWEST_DP_PERCENT_GYRO;
      };
    };
  };


  // Example: a predicted 50 kHz at 35 percent searches 32.5 to 67.5 kHz. The lower bound never
  // drops below 1 kHz.
  double lowestTrialGyro  = LXX.CM.predicted_fceStart_kHz * (1 - TRIAL_INTERVAL_PERCENT_GYRO / 100);
                  	  if(lowestTrialGyro < 1) lowestTrialGyro = 1;   //one kHz might be enough
  double highestTrialGyro = LXX.CM.predicted_fceStart_kHz * (1 + TRIAL_INTERVAL_PERCENT_GYRO / 100);
  // The two trial points start half a step either side of the prediction and move apart in 0.01
  // kHz steps. Each side stops at its own bound, so the loop ends when both are exhausted.
  double trialGyroLow  = LXX.CM.predicted_fceStart_kHz - DELTA_GYRO/2;
  double trialGyroHigh = LXX.CM.predicted_fceStart_kHz + DELTA_GYRO/2;

  boolean moreTrials = true;
  double bestGyro_kHz = 0;
  double bestMatchQuality  = 0;

  do{

    moreTrials = false;

    if(trialGyroLow > lowestTrialGyro){

      double matchQuality = fitGyroharmonics(trialGyroLow);

      // A strict comparison keeps the earliest trial on ties, which favours values closer to the
      // prediction.
      if(matchQuality > bestMatchQuality){
         bestMatchQuality = matchQuality;
         bestGyro_kHz = trialGyroLow;
      };

      moreTrials = true;
      trialGyroLow -= DELTA_GYRO;
    };

    if(trialGyroHigh < highestTrialGyro){

      double matchQuality = fitGyroharmonics(trialGyroHigh);

      if(matchQuality > bestMatchQuality){
        bestMatchQuality = matchQuality;
        bestGyro_kHz = trialGyroHigh;
      };

      moreTrials = true;
      trialGyroHigh += DELTA_GYRO;
    };
  } while(moreTrials);

  // When no trial scores above 0, localPlasma is left with the last trial value from
  // fitGyroharmonics.
  if(bestGyro_kHz != 0){
    LXX.si.localPlasma.setGyroFrequencyAtStart(bestGyro_kHz);
    LXX.si.localPlasma.calculateCorrectedFrequencies(3,LXX);
    LXX.si.localPlasma.findHarmonicsVisibleWithinPlasmagramFrame(LXX);

    for(int i=LXX.si.localPlasma.firstGyroHarmonicWithinPlasmagram; i<=LXX.si.localPlasma.lastGyroHarmonicWithinPlasmagram; i++){

      double gyroHarmonic_kHz = LXX.si.localPlasma.frequency_kHz(i);
      int iFreq = LXX.preface.frequencyToLegalIndex(gyroHarmonic_kHz);

      // Code 10 marks a harmonic on a non-peak and code 2 marks one on a detected peak; only the
      // latter stays visible. Both index PEAK_COLORS.
      peak[iFreq] = (peak[iFreq] == 0) ? 10 : 2; //matched gyroharmonic

      LXX.si.localPlasma.setVisible(i,peak[iFreq]==2);
    };

    return bestMatchQuality;
  };

  return 0;
} //findGyrofrequencyByExaustiveFitting


/**
* Fits one trial fGH value to the signature peaks
* @param trialFreq fH to test
* @return match quality for this fH: 0=impossibe, higher is stronger
*/
public double fitGyroharmonics(double trialFreq){

  int count = 0;
  int iFreqPrevious = -2;
  double summaryContrast = 0;

  // Each trial overwrites the shared localPlasma state. The caller must set the final value
  // afterwards.
  LXX.si.localPlasma.setGyroFrequencyAtStart(trialFreq);
  LXX.si.localPlasma.calculateCorrectedFrequencies(3,LXX);
  LXX.si.localPlasma.findHarmonicsVisibleWithinPlasmagramFrame(LXX);

  for(int i=LXX.si.localPlasma.firstGyroHarmonicWithinPlasmagram; i<=LXX.si.localPlasma.lastGyroHarmonicWithinPlasmagram; i++){

    double harmonicFreq = LXX.si.localPlasma.frequency_kHz(i);
    int iFreq = LXX.preface.frequencyToIndex(harmonicFreq);
    if(iFreq != -1){

      // When harmonics fall on the same or adjacent bins they can no longer be resolved, so the
      // scan stops there.
      if(iFreq <= iFreqPrevious + 1) break; //due to wide blur a few last H can be mixed

      double singleFitResult = fitOneResonance(harmonicFreq,TIGHT_FIT);
      if(singleFitResult > 0){ count++; summaryContrast += singleFitResult; }
      else if(singleFitResult == VALID_FREQUENCY_FOUND) summaryContrast += bestContrast*0.2;
      
      iFreqPrevious = iFreq;
    };
  };

  if(count == 0) return 0; //can't pass

  int totalHarmonics = LXX.si.localPlasma.lastGyroHarmonicWithinPlasmagram - LXX.si.localPlasma.firstGyroHarmonicWithinPlasmagram + 1;
  // Quality is matched harmonics plus contrast normalised by bestContrast, averaged over the
  // harmonics in the frame. bestContrast must be nonzero here, and count>0 ensures a peak passed.
  return (count + summaryContrast / bestContrast)/totalHarmonics;
} //fitGyroharmonics



/**
* Evaluates how well a resonance at the given frequency matches the detected peaks
* @param freq_kHz frequency of the resonance to search
* @param matching_mode TIGHT_FIT or LOOSE_FIT
* @return contrast of the matched peak if positive, otherwise one of the negative result codes
*/
public double fitOneResonance(double freq_kHz, int matching_mode){

  double deltaFreq_kHz = (matching_mode == TIGHT_FIT) ? NARROW_RESONANCE_BAND_KHZ : WIDE_RESONANCE_BAND_KHZ;

  int iFreq = LXX.preface.frequencyToLegalIndex(freq_kHz);
  double closestPlasmagramFrequency = LXX.preface.indexToFrequency(iFreq);

  if(Math.abs(freq_kHz - closestPlasmagramFrequency) > deltaFreq_kHz){
                                  // Codes are negative so that any positive return is
                                  // unambiguously a contrast.
                                  if(LXX.preface.frequencyToIndex(freq_kHz) == -1) return OUTSIDE_PLASMAGRAM;
                                                                             else  return TOO_FAR_FROM_DATA;
  };

  if(peak[iFreq] == 1) return contrast[iFreq]; //top of the hill

  // This is the bin on the other side of freq_kHz from the nearest bin; index 0 is excluded as
  // well as out-of-range bins.
  int iTheOtherCloseFreq = (closestPlasmagramFrequency < freq_kHz) ? iFreq+1 : iFreq-1;

  if(iTheOtherCloseFreq<=0 || iTheOtherCloseFreq>=totalFrequencies) iTheOtherCloseFreq = -1;
  else if(matching_mode == TIGHT_FIT){
    double theOtherCloseFrequency = LXX.preface.indexToFrequency(iTheOtherCloseFreq);
    if(Math.abs(freq_kHz - theOtherCloseFrequency) > deltaFreq_kHz) iTheOtherCloseFreq = -1;
  };

  if(iTheOtherCloseFreq == -1){
    if(!validFrequency[iFreq])   return NO_RESONANCE_IN_SIGHT; //so empty that there is no sense in looking elsewhere
    if( peak[iFreq]   == 0)      return VALID_FREQUENCY_FOUND; //assume it is made by the resonance
    return HIT_EXISTING_RESONANCE;                             //the other resonance hits the first, better keep quiet
  };

  // A peak one bin away counts at three quarters of its contrast.
  if(peak[iTheOtherCloseFreq] == 1) return contrast[iTheOtherCloseFreq] * 0.75;

  if(validFrequency[iTheOtherCloseFreq]){ //gap under the close frequency
    if( peak[iTheOtherCloseFreq]   == 0)      return VALID_FREQUENCY_FOUND; //assume it is made by the resonance
    return HIT_EXISTING_RESONANCE;                                          //the other resonance hits the first, better keep quiet
  };

  // Only LOOSE_FIT goes on to look one bin past the nearest bin on the opposite side.
  if(matching_mode == TIGHT_FIT) return NO_RESONANCE_IN_SIGHT; //empty around the resonance

  int iTheOtherSideFreq = (closestPlasmagramFrequency < freq_kHz) ? iFreq-1 : iFreq+1;
  if(iTheOtherSideFreq<0 || iTheOtherSideFreq>totalFrequencies-1)   return NO_RESONANCE_IN_SIGHT;
  if(peak[iTheOtherSideFreq] == 1)     return contrast[iTheOtherSideFreq] * 0.75; //top of the hill
  if(validFrequency[iTheOtherSideFreq]){
    if( peak[iTheOtherSideFreq]   == 0)      return VALID_FREQUENCY_FOUND; //assume it is made by the resonance
  };

  return NO_RESONANCE_IN_SIGHT; //the other sides of the peek are invalid intervals

} //fitOneResonance


/**
* Finds the plasma frequency by brute force
*/
public void findPlasmaFrequencyByExaustiveFitting(){

  double DELTA_PLASMA                  = 0.04;  //step for search nearby predicted fpe
  double TRIAL_INTERVAL_PERCENT_PLASMA = 100;   //search interval

  // Lower predicted fpe widens the relative search and refines the step. Example: below 15 kHz, a
  // search spanning up to 600 percent uses 0.01 kHz steps.
  if(LXX.CM.predicted_fpeStart_kHz < 100){
    TRIAL_INTERVAL_PERCENT_PLASMA = 200;
    DELTA_PLASMA                  = 0.03;
  };

  if(LXX.CM.predicted_fpeStart_kHz < 30){
    TRIAL_INTERVAL_PERCENT_PLASMA = 400;
    DELTA_PLASMA                  = 0.02;
  };

  if(LXX.CM.predicted_fpeStart_kHz < 15){
    TRIAL_INTERVAL_PERCENT_PLASMA = 600;
    DELTA_PLASMA                  = 0.01;
  };

  double lowestTrialPlasma  = LXX.CM.predicted_fpeStart_kHz * (1 - TRIAL_INTERVAL_PERCENT_PLASMA / 100);
         if(lowestTrialPlasma < 1) lowestTrialPlasma = 1;

  double highestTrialPlasma = LXX.CM.predicted_fpeStart_kHz * (1 + TRIAL_INTERVAL_PERCENT_PLASMA / 100);

  double trialPlasmaLow  = LXX.CM.predicted_fpeStart_kHz - DELTA_PLASMA/2;
  double trialPlasmaHigh = LXX.CM.predicted_fpeStart_kHz + DELTA_PLASMA/2;

  boolean moreTrials = true;
  double bestPlasma_kHz = 0;
  double bestMatchQuality  = 0;

  // Recomputed over plain peaks (code 1) only, since step 5 recoded matched harmonics. A zero
  // value would divide by zero in fitOtherResonances, hence the early exit.
  bestContrast = 0;
  for(int ifreq=0; ifreq<totalFrequencies; ifreq++){
    if(peak[ifreq] == 1 && contrast[ifreq] > bestContrast) bestContrast = contrast[ifreq];
  };

  if(bestContrast == 0){

    // Bit 2 of status flags an unresolved plasma frequency.
    LXX.si.localPlasma.status |= 2; //unresolved plasma frequency
    LXX.si.localPlasma.setPlasmaFrequencyAtStart(LocalPlasma.NO_VALUE);
    LXX.si.localPlasma.calculateCorrectedFrequencies(1,LXX);    
    return;
  };

  do{

    moreTrials = false;

    if(trialPlasmaLow > lowestTrialPlasma){

      double matchQuality = fitOtherResonances(trialPlasmaLow);

      if(matchQuality > bestMatchQuality){
         bestMatchQuality = matchQuality;
         bestPlasma_kHz = trialPlasmaLow;
      };

      moreTrials = true;
      trialPlasmaLow -= DELTA_PLASMA;
    };

    if(trialPlasmaHigh < highestTrialPlasma){

      double matchQuality = fitOtherResonances(trialPlasmaHigh);

      if(matchQuality > bestMatchQuality){
         bestMatchQuality = matchQuality;
         bestPlasma_kHz = trialPlasmaHigh;
      };

      moreTrials = true;
      trialPlasmaHigh += DELTA_PLASMA;
    };
  } while(moreTrials);

  if(bestPlasma_kHz != 0){
    LXX.si.localPlasma.setPlasmaFrequencyAtStart(bestPlasma_kHz);
    LXX.si.localPlasma.calculateCorrectedFrequencies(1,LXX);
  } else {
    LXX.si.localPlasma.status |= 2; //fpe matching failed
    LXX.si.localPlasma.setPlasmaFrequencyAtStart(LocalPlasma.NO_VALUE);
    LXX.si.localPlasma.calculateCorrectedFrequencies(1,LXX);
    return;
  };

  //mark situable peaks for fpe and fT
  int iFreq = LXX.preface.frequencyToIndex(LXX.si.localPlasma.plasmaFrequency_kHz());
  if(iFreq != -1){
    if(peak[iFreq] == 1)      peak[iFreq] = 3;  //bright bingo!
    if((peak[iFreq] == 0 && validFrequency[iFreq])) peak[iFreq] = 11;  //light bingo
    LXX.si.localPlasma.setVisible(32,true);
  };

  iFreq = LXX.preface.frequencyToIndex(LXX.si.localPlasma.upperHybridFrequency_kHz());
  if(iFreq != -1){
    if(peak[iFreq] == 1) peak[iFreq] = 4;  //bright bingo!
    if((peak[iFreq] == 0 && validFrequency[iFreq])) peak[iFreq] = 12;  //light bingo
    LXX.si.localPlasma.setVisible(33,true);
  };

  int iPreviousFreq = -1000;
  for(int i=34; i<42; i++){

    iFreq = LXX.preface.frequencyToIndex(LXX.si.localPlasma.frequency_kHz(i));

    if(iFreq != -1){

      // From index 37 on, a bin not above the previous one ends tagging, leaving the rest
      // untouched.
      if(i>36 && iFreq <= iPreviousFreq) return; //two close at the top, probably lower Q4 coupled to the Q3

      iPreviousFreq = iFreq;
      LXX.si.localPlasma.setVisible(i,true);

      if( peak[iFreq]==1)  peak[iFreq] = 5; //bright bingo!
      else if((peak[iFreq] == 0 && validFrequency[iFreq])) peak[iFreq] = 13; //done by shot
      else LXX.si.localPlasma.setVisible(i,false); //no evidence of this resonance in the spectrum
    };

  };

} //findPlasmaFrequencyByExaustiveFitting

/**
* Try to fit one trial plasma frequency matching corresponding resonances
* @param plasmaFreq_kHz trial frequency for match
* @return match quality, higher is better
*/
public double fitOtherResonances(double plasmaFreq_kHz){

  int count = 0;
  int iFreqPrevious = -1;
  double summaryContrast = 0;

  LXX.si.localPlasma.setPlasmaFrequencyAtStart(plasmaFreq_kHz);
  LXX.si.localPlasma.calculateCorrectedFrequencies(1,LXX);

  double oneFitResult = fitOneResonance(LXX.si.localPlasma.plasmaFrequency_kHz(),TIGHT_FIT);
  if(oneFitResult > 0) summaryContrast += oneFitResult;
  else {
    // A missing fpe or fT resonance costs 0.3 of bestContrast, while a plain valid frequency adds
    // 0.2.
    if(oneFitResult == NO_RESONANCE_IN_SIGHT) summaryContrast -= bestContrast*0.3;
    if(oneFitResult == VALID_FREQUENCY_FOUND) summaryContrast += bestContrast*0.2;
  };

  oneFitResult = fitOneResonance(LXX.si.localPlasma.upperHybridFrequency_kHz(),TIGHT_FIT);

  if(oneFitResult > 0) summaryContrast += oneFitResult;
  else {
    if(oneFitResult == NO_RESONANCE_IN_SIGHT) summaryContrast -= bestContrast*0.3;
    if(oneFitResult == VALID_FREQUENCY_FOUND) summaryContrast += bestContrast*0.2;
  };

  // Q resonances use LOOSE_FIT, allowing a one-bin search on either side.
  for(int i=35; i<42; i++){

    double theFreq = LXX.si.localPlasma.frequency_kHz(i);
    int iFreq = LXX.preface.frequencyToIndex(theFreq);

    if(iFreq != -1){

      if(iFreq <= iFreqPrevious+1) break; //due to wide blur a few last Q can be mixed

      oneFitResult = fitOneResonance(theFreq,LOOSE_FIT);

      if(oneFitResult > 0){ count++; summaryContrast += oneFitResult; }
      else {
        if(oneFitResult == VALID_FREQUENCY_FOUND) summaryContrast += bestContrast*0.2;
      };

      iFreqPrevious = iFreq;
    };
  };

  double quality = count/(double)2;

  int iFreq = LXX.preface.frequencyToIndex(LXX.si.localPlasma.xCutoffFrequency_kHz());
  if(iFreq != -1){
    double sumAmplitude = 0;
    int len = 5;
    // The first five ranges at the X cutoff add amplitude, normalised by maxColor and
    // bestContrast. Marker values are skipped.
    for(int iRange=0; iRange<len; iRange++){
      float amplitude = LXX.plasmagramData[iFreq][iRange][0]; //hardwired a3
      if(amplitude != Float.MAX_VALUE && amplitude != Float.MIN_VALUE) sumAmplitude += amplitude; //a3
    };

    if(sumAmplitude > 0) quality += sumAmplitude / (len * LXX.maxColorInThisPlasmagram * bestContrast);
  };

  quality += summaryContrast / bestContrast;

  return quality;
} //fitOtherResonances



@Override
public void tagResonances(){

  for(int i=0; i<LocalPlasma.MAX_RESONANCES; i++){

    // Reruns the detector on the active representation for every visible resonance, so its
    // markings land in the data filled in step 7.
    if(LXX.si.localPlasma.isVisible(i)) runSignatureDetector(LXX.si.localPlasma.frequency_kHz(i));

  };
  
} //tagResonances


@Override
public void localizeResonances(){

  for(int i=0; i<LocalPlasma.MAX_RESONANCES; i++){

    double resonanceFrequency = LXX.si.localPlasma.frequency_kHz(i);

    if(wideFreqBand.calculateFreqIndeces(resonanceFrequency,WIDE_RESONANCE_BAND_KHZ)){
      narrowFreqBand.calculateFreqIndeces(resonanceFrequency,NARROW_RESONANCE_BAND_KHZ);

      // The sustain range is stored only when both bands resolve and the detector found ranges.
      if(findFirstLastRanges(narrowFreqBand)) LXX.si.localPlasma.setSustainRange(i,LXX.preface.indexToRangeRe(indexLastResonanceRange));
    };

  };
  
} //localizeResonances



@Override
public void setHostName(String hostName){

  this.hostName = hostName;

  // Example: the host name "abc" gives abc_SignatureMatching.ini.
  iniFileName = hostName + "_" + NAME + ".ini";

  properties = new ApplicationProperties(iniFileName,NAME);

  loadParameters();

}


private void loadParameters(){


  properties.load();

  stopAfterEachStep = properties.get("StopAfterEachStep",stopAfterEachStep);
  SignatureFilter.filterModel = properties.get("FilterModel",SignatureFilter.filterModel);

}

        @Override
        public void tuneParameters(){


}

public void saveParameters(){

  putParameters();
  properties.save();

}

@Override
public void putParameters(){

  if(paramDesc == null) paramDesc = new ParamDesc(properties,NAME,version);

  paramDesc.clearParameters();

  paramDesc.put("FilterModel",SignatureFilter.filterModel);

}

public String getName(){ return NAME; }

public void description(){

}

public void drawValidFrequencyIntervals(){

  if(!verboseOption || consoleMode || plasmagramImage == null) return;

  plasmagramImage.setForeground(Color.white);
  int freqSpanPixels = plasmagramImage.physicalToAxisXpos((float)LXX.preface.indexToFrequency(LXX.preface.totalFreqs()-1)) - plasmagramImage.physicalToAxisXpos((float)LXX.preface.indexToFrequency(0));
  // The bar is drawn starting at x = totalFrequencies/2 in plot coordinates, with a width taken
  // from the pixel span of the frequency axis.
  plasmagramImage.fillRect(totalFrequencies/2,totalRanges-4,freqSpanPixels,7);
  plasmagramImage.setForeground(Color.gray);
  for(int i=0; i<totalFrequencies; i++){
    if(validFrequency[i]) plasmagramImage.fillRect(i,totalRanges-4,7,7);
  };

} //drawValidFrequencyIntervals



public void drawValidPeaks(){

  if(!verboseOption || consoleMode || plasmagramImage == null) return;

  for(int i=0; i<totalFrequencies; i++) if(peak[i] != 0){
    // Peak codes are used directly as PEAK_COLORS indices, so any code must stay below 14.
    plasmagramImage.setForeground(PEAK_COLORS[peak[i]]);
    plasmagramImage.fillRect(i,totalRanges-4,7,7);
  };

} //drawValidPeaks


/**
* In case there are still some resonances unmatched
* tag them to draw on the plasmagram
*/
public void tagUnmatchedResonances(){

  for(int i=0; i<totalFrequencies; i++){
    // Only untagged peaks (code 1) with contrast above 3 are reported.
    if(peak[i] == 1 && contrast[i] > 3){ //it should be strong enough and unrecognized
      LXX.si.localPlasma.addUnmatchedResonance(LXX.preface.indexToFrequency(i));
    };
  };

} //tagUnmatchedResonances

}
