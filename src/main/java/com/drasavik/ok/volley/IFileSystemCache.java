package com.drasavik.ok.volley;

/**
 * Listner to be notified whenever filsystem is searched
 */
public interface IFileSystemCache {

    /**
     * Called on the main thread once the file cache lookup ends, whether or not data was found or
     * parsed.
     */
    void onFileSystemCache(IParsable inPasable);
}
