package com.telvabex.tpeandroid;

/**
 * Convenience object for updating progress on the import progress bar
 */
public class ProgressUpdater implements Runnable {
    public final PlacemarkImporter importer;
    public final int progress;

    public ProgressUpdater(PlacemarkImporter importer, int progress) {
        this.importer = importer;
        this.progress = progress;
    }

    /**
     * Runs on the UI thread via the bar's post; progress is the number of placemarks processed so
     * far.
     */
    @Override
    public void run() {
        this.importer.fragment.progressBar.setProgress(this.progress);
    }
}
