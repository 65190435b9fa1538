// Stand-in for the AppUpdater library (com.github.javiersantos.appupdater), which no registry serves.
package com.github.javiersantos.appupdater.enums;

public enum UpdateFrom {
    /**
     * Only JSON here; the library lists more sources.
     */
    JSON
}
