/*
 * Presenter contract for loading therapy libraries and for adding or deleting a user's saved
 * program.
 */
package com.melberix.yuntie.ui.acupuncture.presenter;

public interface AcuLibraryPresenter {
    void GetAcuLibrary();

    void GetMedicine();

    void DeleteCollection(String id);

    void AddCollection(String name, String pulsewidth, String waveform, String pulserate);
}
