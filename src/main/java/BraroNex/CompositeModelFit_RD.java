/*
 * Fits gyro and plasma frequencies to a plasmagram by a grid search over both, inside a fixed
 * chain of processing steps driven by nextStep. Each call to nextStep resumes at stepNumber: load
 * and represent the data, optionally filter, collapse ranges into the oneFreqScan profile,
 * optionally thin it to peaks, fit, then tag, localize and remove resonances. collapseRanges fills
 * oneFreqScan and fitCompositeModel scores candidate frequency pairs against it, writing the best
 * pair into LXX.si.localPlasma. Tuning values live in public fields, are read from and written to
 * a property store named after the host, and can be edited in an options dialog.
 */
package BraroNex;

import General.ApplicationProperties;
import General.FC;
import General.ParamDesc;
import General.WaitWindow;

import RpiLib.LocalPlasma;
import RpiLib.RepresentationCodes;

public class CompositeModelFit_RD extends BraroNex_2 {

    private static final String NAME = "SeparateModelsFit";
    private static final String version = "1.1";

    /**
     * Passed to RepresentationCodes.setRepresentation in step 1 and also used directly as the
     * options dialog's combo index, so codes and combo order must line up.
     */
    public int dataRepresentationCode = 5;
    /**
     * Selects how fitCompositeModel sets the harmonic range and scores each gyro step; it is
     * stored as the options combo index, so the two constants must stay 0 and 1.
     */
    public int fittingAlgorithm     = FITTING_ALGORITHM_AVERAGE_OVER_ALL;
    /**
     * When true, collapseRanges sums up to totalRanges and upperCollapseRange is ignored.
     */
    public boolean collapseAllRanges = false;
    public double upperCollapseRange = 3.0;      //on Re scale

    public boolean resonanceSeparationRequired = true;
    /**
     * Takes effect only when below 30, the highest harmonic ever tested; it then caps the tested
     * harmonic count.
     */
    public int maxGyroHarmonicsToCheck  = 30;
    public boolean shrinkToAmplitudePeaks = false;
    /**
     * With resonanceSeparationRequired set, neighbouring harmonics must be more than this many
     * frequency indices apart for the higher one to be kept.
     */
    public int     minFreqIndexSeparation = 5;

    public final static int FITTING_ALGORITHM_FIXED_SUBSET    = 0;
    public final static int FITTING_ALGORITHM_AVERAGE_OVER_ALL= 1;

    public final static int MAX_BACKUP_GAP = 6;
    public final static int MAX_RESONANCE_GAP = 6;

    /**
     * Largest column sum from the last collapseRanges call; it starts at zero, so it stays zero if
     * no sum is positive.
     */
    public double maxSummaryAmplitude;

    double fitStepGyro  = 0.30, //substep kHz
           fitStepPlasma= 0.30; //substep kHz

    private LocalPlasma tpc;//temporary one
    private float[] tmp=new float[6];
    private int   indexFirstResonanceRange, indexLastResonanceRange;


    //-------------------------------------------------------------------------
    public CompositeModelFit_RD() {
        tpc = new LocalPlasma();
    }

    //-------------------------------------------------------------------------
    //This method processes next step in the chosen algorithm
    @Override
    public boolean nextStep(WaitWindow waitWindow) {

        // Cases have no break, so without stopAfterEachStep one call falls through every remaining
        // step; with it, each call runs one step and returns false with stepNumber already at the
        // next one. Step 1 pauses only when a filter was applied.
        switch(this.stepNumber) {
            case 1 : //Ini
                if (waitWindow!=null) {waitWindow.setProgressBarValue(0.10); waitWindow.setTitle("Loading data...");}
                // RepresentationCodes.setRepresentation must run first because the next two lines
                // read representation, color and size from it.
                RepresentationCodes.setRepresentation(dataRepresentationCode);
                LXX.setRepresentation(RepresentationCodes.representation);
                LXX.fillPlasmagramData(-1, RepresentationCodes.color, RepresentationCodes.size);
                if (verboseOption && !consoleMode && plasmagramImage!=null) plasmagramImage.setOptimalColorLegend();
                // stepNumber advances before the filter runs, so a pause after filtering resumes
                // at the collapse step.
                stepNumber++;
                if (SignatureFilter.filterModel > 0) {
                    signatureFilter.run(); draw("Filter applied");
                    if (stopAfterEachStep) return false;
                }

            case 2 : //Collapse ranges of interest - fill oneFreqScan array
                if (waitWindow!=null) {waitWindow.setProgressBarValue(0.20); waitWindow.setTitle("Collapsing ranges... ");}
                collapseRanges(); draw("Ranges collapsed");
                drawResonanceProfile(oneFreqScan);
                stepNumber++;
                if (stopAfterEachStep) return false;

            case 3 : //Set resonance indices and fit the model by signature
                if (waitWindow!=null) {waitWindow.setProgressBarValue(0.30); waitWindow.setTitle("Fitting composite model...");}
                // Thinning acts on oneFreqScan before fitting, so only peak bins can add to the
                // fit quality.
                if (shrinkToAmplitudePeaks) shrinkSummaryAmplitudesToPeaks();
                fitCompositeModel();
                draw("fH=" + FC.DoubleToString(LXX.si.localPlasma.gyroFrequency_kHz(),7,3)
                        +" fp="+ FC.DoubleToString(LXX.si.localPlasma.plasmaFrequency_kHz(),7,3));
                drawResonanceProfile(oneFreqScan);
                stepNumber++;
                if (stopAfterEachStep) return false;

            case 4 : //Tag resonance range amplitudes
                if (waitWindow!=null) {waitWindow.setProgressBarValue(0.60); waitWindow.setTitle("Tagging amplitudes...");}
                tagResonances(); draw("Amplitudes tagged");
                stepNumber++;
                if (stopAfterEachStep) return false;

            case 5 : //Localize resonances
                if (waitWindow!=null) {waitWindow.setProgressBarValue(0.70); waitWindow.setTitle("Localizing resonances...");}
                localizeResonances(); draw("Resonances localized");
                stepNumber++;
                if (stopAfterEachStep) return false;

            case 6 : //Removal of resonances
                if (waitWindow!=null) {waitWindow.setProgressBarValue(0.90); waitWindow.setTitle("Removing resonances...");}
                // Returns true to report completion; stepNumber is not advanced past 6.
                removeResonances();
                return true;


            default : //All done
                return true;
        }
    }

    //-------------------------------------------------------------------------
    //Sums amplitudes over the ranges of interest and loads them into the scan
    //   array as a function of frequency.
    public void collapseRanges() {

        // upperRangeIndex is exclusive. Example: with rangeReToIndex(3.0) giving 120 and
        // totalRanges 512, ranges indexStartLookingRange through 119 are summed; a negative or
        // too-large index falls back to all ranges.
        int upperRangeIndex;
        if (collapseAllRanges) { upperRangeIndex = totalRanges; }
        else {
            upperRangeIndex = LXX.preface.rangeReToIndex(upperCollapseRange);
            if ((upperRangeIndex < 0) || (upperRangeIndex > totalRanges))
                upperRangeIndex = totalRanges;
        }
        // Reset so the maximum reflects only this scan.
        maxSummaryAmplitude = 0.0;

        //Calculate the summary amplitude
        for (int i=0; i<totalFrequencies; i++) {
            // Each bin is zeroed first because oneFreqScan keeps values from earlier calls.
            oneFreqScan[i]=0.0;
            for (int k=indexStartLookingRange; k<upperRangeIndex; k++)
                oneFreqScan[i] += LXX.plasmagramData[i][k][0];

            if (oneFreqScan[i] > maxSummaryAmplitude)
                maxSummaryAmplitude = oneFreqScan[i];
        }

    }

    //-------------------------------------------------------------------------
    //If required, shrinks all amplitude bands to their peaks one by one
    public void shrinkSummaryAmplitudesToPeaks() {
        // Keeps a bin only where the run up to it was rising (flat steps keep the earlier state)
        // and the next bin is lower, zeroing everything else in place. Example: 1,3,5,4,2,6,7,7,3
        // becomes 0,0,5,0,0,0,0,7,0, so on a plateau only its last bin survives. Comparisons stay
        // valid because bin i is zeroed only after being compared with bin i+1.
        boolean     risingLeftSlope = true;
        for (int i=0; i < totalFrequencies-1; i++) {
            //compare neighbour amplitudes:
            if (oneFreqScan[i+1] < oneFreqScan[i] && risingLeftSlope)
                 risingLeftSlope = false; //the peak was last reached
            else {//not the peak
               if (oneFreqScan[i+1] > oneFreqScan[i]) risingLeftSlope = true;
               oneFreqScan[i]=0.0; //and reset to zero!
           }
           // The final bin has no right neighbour to confirm a peak, so it is zeroed.
           oneFreqScan[totalFrequencies-1] = 0.0; //last one.
        }
    }

    //-------------------------------------------------------------------------
    //Runs a 2-D scan in gyro freq and plasma freq
    public void fitCompositeModel() {

        // Search grid: gyro from 80% to 120% of its predicted start value, plasma from a third to
        // eight times its prediction, capped at stopFreq. Example: predictions of 100 and 30 kHz
        // with 0.30 kHz steps give gyro 80..120 in 133 steps and plasma 10..240 in 766 steps.
        double startGyro  = LXX.CM.predicted_fceStart_kHz*0.80,
               stopGyro   = LXX.CM.predicted_fceStart_kHz*1.20;
        int    totalGyro  = (int)((stopGyro - startGyro) / fitStepGyro);

        double startPlasma= LXX.CM.predicted_fpeStart_kHz/3.0,
               stopPlasma = LXX.CM.predicted_fpeStart_kHz* 8.0;
               if (stopPlasma > stopFreq) stopPlasma=stopFreq;//constrain to sounding range
        int   totalPlasma = (int)((stopPlasma - startPlasma) / fitStepPlasma);
        // At least one plasma step is kept even if the cap leaves a span shorter than one step.
        if (totalPlasma < 1) totalPlasma = 1;

        double[][] quality = new double [totalGyro][totalPlasma];

        int i,j, L1, L2;

        //Fitting algorithm choices:
        if (fittingAlgorithm == FITTING_ALGORITHM_FIXED_SUBSET) {
            // Fixed subset: the first harmonic is the smallest n with startGyro*n at or above
            // startFreq and the last the largest n with stopGyro*n at or below stopFreq, capped at
            // 30, so every harmonic in the range stays inside the sounding for every gyro value on
            // the grid. Example: startFreq 200, stopFreq 1000 and gyro 80..120 give harmonics 3
            // through 8.
            LXX.si.localPlasma.firstTestedGyroHarmonic = 1;
            while (startGyro * LXX.si.localPlasma.firstTestedGyroHarmonic < startFreq)
                   LXX.si.localPlasma.firstTestedGyroHarmonic++;

            LXX.si.localPlasma.lastTestedGyroHarmonic = (int)(stopFreq/stopGyro) + 2;
            while (stopGyro * LXX.si.localPlasma.lastTestedGyroHarmonic > stopFreq)
                   LXX.si.localPlasma.lastTestedGyroHarmonic -=1;

            if (LXX.si.localPlasma.lastTestedGyroHarmonic > 30)
                LXX.si.localPlasma.lastTestedGyroHarmonic =   30;
        }
        else { //try everything from 1 to 'max' possible within the range
            LXX.si.localPlasma.firstTestedGyroHarmonic = 1;//to start from lowest
            LXX.si.localPlasma.lastTestedGyroHarmonic  = 30;//to end highest
        }

        LXX.si.localPlasma.setGyroFrequencyAtStart(startGyro);
        int bestGyroQualityIndex     = 0;
        int bestPlasmaQualityIndex   = 0;
        double thisGyroQuality;

        //Go over gyro frequencies and fit plasma frequencies for each gyro freq
        for (i=0; i<totalGyro; i++) { //main cycle over gyro freq
            // L2 starts at the last tested harmonic on each gyro step and can only shrink below.
            L2 = LXX.si.localPlasma.lastTestedGyroHarmonic;

            // Walks down from the top pair and stops at the first j whose harmonics j and j+1 lie
            // more than minFreqIndexSeparation indices apart, keeping j+1 as the top; if no pair
            // qualifies the loop ends at firstTestedGyroHarmonic-1 and only the first harmonic is
            // kept. Example: with separation 5, a top pair 3 indices apart and the next pair 7
            // apart, the top harmonic is dropped.
            if (resonanceSeparationRequired && (L2 > LXX.si.localPlasma.firstTestedGyroHarmonic)) {
                //Cap the last harmonics if neighbouring harmonics are not separated enough in frequency index
                for (j=L2-1; j>=LXX.si.localPlasma.firstTestedGyroHarmonic; j--) {
                    L1 = LXX.preface.frequencyToIndex(LXX.si.localPlasma.frequency_kHz(j));
                    L2 = LXX.preface.frequencyToIndex(LXX.si.localPlasma.frequency_kHz(j+1));
                    if ((L2 - L1) > minFreqIndexSeparation) break; //properly separated
                }
                L2 = j+1; //possibly truncated number of harmonics to test
            }
            if ((maxGyroHarmonicsToCheck < 30) && (L2 > maxGyroHarmonicsToCheck))
                L2 = maxGyroHarmonicsToCheck; //set to the 'allowed' maximum range

            thisGyroQuality = 0.0;
            // The harmonic term depends only on the gyro step, so it is computed once and added to
            // every plasma candidate below. Fixed subset scores from firstTestedGyroHarmonic,
            // average-over-all always from harmonic 1.
            if (fittingAlgorithm == FITTING_ALGORITHM_FIXED_SUBSET)
                 thisGyroQuality = calculateCumulativeFitQuality(LXX.si.localPlasma.firstTestedGyroHarmonic, L2);

            if (fittingAlgorithm == FITTING_ALGORITHM_AVERAGE_OVER_ALL)
                thisGyroQuality = calculateAverageFitQuality(1, L2);

            LXX.si.localPlasma.setPlasmaFrequencyAtStart(startPlasma); //reset the plasma freq counter!
            for (j=0; j<totalPlasma; j++) {
                LXX.si.localPlasma.calculateCorrectedFrequencies(1, LXX);

                quality[i][j]  = thisGyroQuality;
                // Adds the calculateAverageFitQuality terms for indices 32, 33 and 34 through 42
                // to the shared harmonic term.
                quality[i][j] += calculateAverageFitQuality(32, 32);
                quality[i][j] += calculateAverageFitQuality(33, 33);
                quality[i][j] += calculateAverageFitQuality(34, 42);
                //Update if best quality
                if (quality[i][j] >= quality[bestGyroQualityIndex][bestPlasmaQualityIndex]) {
                    bestGyroQualityIndex  = i;
                    bestPlasmaQualityIndex= j;
                } //Updated max quality point

                //Increment plasma frequency by one step
                LXX.si.localPlasma.setPlasmaFrequencyAtStart(LXX.si.localPlasma.plasmaFrequencyAtStart_kHz() + fitStepPlasma);

            } //end of j-loop over plasma freq

            //increment gyro frequency by one fitStep
             LXX.si.localPlasma.setGyroFrequencyAtStart(LXX.si.localPlasma.gyroFrequencyAtStart_kHz()+fitStepGyro);
             LXX.si.localPlasma.calculateCorrectedFrequencies(1, LXX);

        }//end of i-loop

        //Best fit found - set values:
         LXX.si.localPlasma.setGyroFrequencyAtStart(startGyro + bestGyroQualityIndex*fitStepGyro);
         LXX.si.localPlasma.setPlasmaFrequencyAtStart(startPlasma   + bestPlasmaQualityIndex*fitStepPlasma);
         LXX.si.localPlasma.calculateCorrectedFrequencies(3, LXX);//fill the harmonics as well

        // Index 0 is left untouched; each other resonance is marked visible only if its frequency
        // falls within a resonance band of the sounding.
        for (i=1; i<LocalPlasma.MAX_RESONANCES; i++)
            LXX.si.localPlasma.setVisible(i,soundingFrequencyIsWithinResonanceBand(LXX.si.localPlasma.frequency_kHz(i)));

        LXX.si.localPlasma.setAvailable(true);
        quality=null; System.gc(); //free memory
        //The fit is over
    }


    //--------------------------------------------------------------------------------------------------------
    //Returns the summed amplitude at the tested gyro harmonics and other characteristic frequencies
    //within the sounding range
    private double calculateQuality(LocalPlasma pc) {
        // Sums oneFreqScan at each tested harmonic inside [startFreq, stopFreq], stopping at the
        // first harmonic above stopFreq, then adds the plasma, upper hybrid, Z and X cutoff bins
        // when each lies in that range; out-of-range frequencies add nothing.
        double sum=0.00;
        for (int i=pc.firstTestedGyroHarmonic; i<=pc.lastTestedGyroHarmonic; i++) {
            double gyroHarmonic = pc.frequency_kHz(i);
            if (gyroHarmonic < startFreq) continue; else
            if (gyroHarmonic > stopFreq) break;
            sum += oneFreqScan[LXX.preface.frequencyToIndex(gyroHarmonic)];
        }

        if (pc.plasmaFrequency_kHz() >= startFreq && pc.plasmaFrequency_kHz() <= stopFreq)
            sum += oneFreqScan[LXX.preface.frequencyToIndex(pc.plasmaFrequency_kHz())];

        if (pc.upperHybridFrequency_kHz() >= startFreq && pc.upperHybridFrequency_kHz() <= stopFreq)
            sum += oneFreqScan[LXX.preface.frequencyToIndex(pc.upperHybridFrequency_kHz())];

        if (pc.zCutoffFrequency_kHz() >= startFreq && pc.zCutoffFrequency_kHz() <= stopFreq)
            sum += oneFreqScan[LXX.preface.frequencyToIndex(pc.zCutoffFrequency_kHz())];

        if (pc.xCutoffFrequency_kHz() >= startFreq && pc.xCutoffFrequency_kHz() <= stopFreq)
            sum += oneFreqScan[LXX.preface.frequencyToIndex(pc.xCutoffFrequency_kHz())];

        return sum;
    }

    //--------------------------------------------------------------------------------------------------------
    @Override
    public void setHostName(String hostName) {
        // The property file name joins host name and NAME, so host lab1 gives
        // lab1_SeparateModelsFit.ini; properties must exist before loadParameters reads from it.
        this.hostName = hostName;
        iniFileName = hostName + "_" + NAME + ".ini";
        properties = new ApplicationProperties(iniFileName, NAME);
        loadParameters();
    }

    //--------------------------------------------------------------------------------------------------------
    private void loadParameters() { //retrieves values from the property map into class fields
        // Each get falls back to the field's current value, so keys missing from the file leave
        // the defaults in place.
        properties.load();

        stopAfterEachStep   = properties.get("StopAfterEachStep",   stopAfterEachStep);
        collapseAllRanges   = properties.get("CollapseAllRanges", collapseAllRanges);
        upperCollapseRange  = properties.get("UpperCollapseRange", upperCollapseRange);

        // filterModel is static on SignatureFilter, so loading it here changes it for every user
        // of that class.
        SignatureFilter.filterModel = properties.get("FilterModel", SignatureFilter.filterModel);
        fittingAlgorithm    = properties.get("HarmonicsFitting", fittingAlgorithm);
        fitStepGyro         = properties.get("GyrofreqFitStepping", fitStepGyro);
        fitStepPlasma       = properties.get("PlasmafreqFitStepping", fitStepPlasma);
        dataRepresentationCode = properties.get("RepresentationCode", dataRepresentationCode);

        resonanceSeparationRequired = properties.get("ResonanceSeparationRequired", resonanceSeparationRequired);
        maxGyroHarmonicsToCheck     = properties.get("MaxGyroHarmonicsToCheck", maxGyroHarmonicsToCheck);
        minFreqIndexSeparation      = properties.get("MinFreqSeparation", minFreqIndexSeparation);
        shrinkToAmplitudePeaks      = properties.get("ShrinkToAmplitudePeaks", shrinkToAmplitudePeaks);
    }

    //--------------------------------------------------------------------------------------------------------
    @Override
    public void tuneParameters() {
        // Combo boxes are set by index, so dataRepresentationCode, filterModel and
        // fittingAlgorithm must be valid item indices in the dialog.
        SeparateModelsFit_Options optionsDialog = new SeparateModelsFit_Options(hostFrame);
        optionsDialog.ckbAllRanges.setSelected(collapseAllRanges);
        optionsDialog.tfUpperRange.setText(FC.DoubleToString(upperCollapseRange, 3, 1));

        optionsDialog.ckbStopAfterEachStep.setSelected(stopAfterEachStep);
        optionsDialog.cbRepresentationCode.setSelectedIndex(dataRepresentationCode);
        optionsDialog.cbFilter.setSelectedIndex(SignatureFilter.filterModel);
        optionsDialog.cbGyroHarmonics.setSelectedIndex(fittingAlgorithm);
        optionsDialog.tfGyroFitStep.setText(FC.DoubleToString(fitStepGyro,5,3));
        optionsDialog.tfPlasmaFitStep.setText(FC.DoubleToString(fitStepPlasma,5,3));

        optionsDialog.ckbLowResolutionEffects.setSelected(resonanceSeparationRequired);
        optionsDialog.tfMaxGyroHarmonics.setText(FC.IntegerToString(maxGyroHarmonicsToCheck));
        optionsDialog.tfFreqIndexSeparation.setText(FC.IntegerToString(minFreqIndexSeparation));
        optionsDialog.ckbShrinkToPeaks.setSelected(shrinkToAmplitudePeaks);

        optionsDialog.show();
        // Fields change and are saved only when the dialog reports ok; on cancel everything stays
        // as it was, and the dialog is disposed either way.
        if (optionsDialog.ok) {
            collapseAllRanges = optionsDialog.ckbAllRanges.isSelected();
            upperCollapseRange= (float)FC.StringToDouble(optionsDialog.tfUpperRange.getText(), 0, upperCollapseRange);

            stopAfterEachStep   = optionsDialog.ckbStopAfterEachStep.isSelected();
            dataRepresentationCode = optionsDialog.cbRepresentationCode.getSelectedIndex();
            SignatureFilter.filterModel = optionsDialog.cbFilter.getSelectedIndex();
            fittingAlgorithm    = optionsDialog.cbGyroHarmonics.getSelectedIndex();
            fitStepGyro         = FC.StringToDouble(optionsDialog.tfGyroFitStep.getText(),0, fitStepGyro);
            fitStepPlasma       = FC.StringToDouble(optionsDialog.tfPlasmaFitStep.getText(),0, fitStepPlasma);

            resonanceSeparationRequired = optionsDialog.ckbLowResolutionEffects.isSelected();
            maxGyroHarmonicsToCheck     = FC.StringToInteger(optionsDialog.tfMaxGyroHarmonics.getText());
            minFreqIndexSeparation      = FC.StringToInteger(optionsDialog.tfFreqIndexSeparation.getText());
            shrinkToAmplitudePeaks      = optionsDialog.ckbShrinkToPeaks.isSelected();

            saveParameters();
        }
        optionsDialog.dispose();
    }

    //--------------------------------------------------------------------------------------------------------
    public void saveParameters() {
        // putParameters refreshes paramDesc, which was built over the same properties object,
        // before the store is written.
        putParameters();
        properties.save();
    }

    //--------------------------------------------------------------------------------------------------------
    @Override
    public void putParameters() {
        // paramDesc is created once and cleared on each call, so it holds only the current set of
        // values.
        if (paramDesc == null)
            paramDesc = new ParamDesc(properties, NAME, version);
        paramDesc.clearParameters();

        paramDesc.put("StopAfterEachStep", stopAfterEachStep);
        paramDesc.put("RepresentationCode", dataRepresentationCode);
        paramDesc.put("CollapseAllRanges", collapseAllRanges);
        paramDesc.put("UpperCollapseRange", upperCollapseRange);
        paramDesc.put("ShrinkToAmplitudePeaks", shrinkToAmplitudePeaks);
        paramDesc.put("FilterModel", SignatureFilter.filterModel);
        paramDesc.put("HarmonicsFitting", fittingAlgorithm);
        paramDesc.put("GyrofreqFitStepping", fitStepGyro);
        paramDesc.put("PlasmafreqFitStepping", fitStepPlasma);
        paramDesc.put("ResonanceSeparationRequired", resonanceSeparationRequired);
        paramDesc.put("MaxGyroHarmonicsToCheck", maxGyroHarmonicsToCheck);
        paramDesc.put("MinFreqSeparation", minFreqIndexSeparation);
    }

    //--------------------------------------------------------------------------------------------------------
    public String getName() { return NAME; }

    public void description() { }

}
