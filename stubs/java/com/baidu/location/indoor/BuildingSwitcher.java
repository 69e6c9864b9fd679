// Stand-in for the Baidu location SDK's indoor BuildingSwitcher (the real one fetches a
// building's indoor map): switching to a building asks IndoorPositioner to load that building's
// file, which it reads from StoragePaths.getRootPath()/indoorinfo/ on the next fix it handles.
package com.baidu.location.indoor;

public final class BuildingSwitcher {

    private static final BuildingSwitcher INSTANCE = new BuildingSwitcher();

    private String currentBuilding;

    private BuildingSwitcher() {
    }

    public static BuildingSwitcher getInstance() {
        return INSTANCE;
    }

    public synchronized void switchTo(String building) {
        currentBuilding = building;
        if (building != null && building.length() > 0) {
            IndoorPositioner.getInstance().requestLoad();
        }
    }

    /** Forgets the current building, e.g. after its file failed to load. */
    public synchronized void reset() {
        currentBuilding = null;
    }

    public synchronized String getCurrentBuilding() {
        return currentBuilding;
    }
}
