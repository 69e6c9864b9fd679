/*
 * Snaps indoor network locations onto a per-floor corridor graph that is read from a text file for
 * the current building. Each location enters through onLocation and goes to processLocation, which
 * tracks building and floor changes, parses the building's file on the first location after
 * requestLoad, and then handles "wf" and "dr" locations differently. Wi-Fi fixes are matched to
 * nearby graph edges by findCandidates and queued as PathState objects. Once three states are
 * queued, applyDeadReckoning links the oldest state's candidates to the current ones with a
 * depth-limited breadth-first search and keeps the route that best fits the queued raw positions.
 * Dead-reckoning fixes are shifted by the last Wi-Fi correction and then projected onto the active
 * segment, so every step depends on the shared currentState, stateQueue and per-floor maps.
 */
package com.baidu.location.indoor;

import com.baidu.location.BDLocation;
import com.baidu.location.util.StoragePaths;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.Vector;

/**
 * Holds, in one lazily created object, both the parsed map data for each floor of the loaded
 * building and the short history of Wi-Fi states that the matching reads and rewrites on every
 * call.
 */
public final class IndoorPositioner {

    /**
     * Declared volatile so that the double-checked locking in getInstance hands other threads a
     * fully constructed object.
     */
    private static volatile IndoorPositioner instance = null;
    /**
     * Keyed by floor string, then by point index; the loader also stores each point's own index in
     * its floor field, and later code reads that field back as a node index.
     */
    private HashMap<String, HashMap<Integer, GeoPoint>> floorPoints = null;
    // Maps each point index to an ascending vector of its neighbouring
    // point indices.
    private HashMap<String, HashMap<Integer, Vector<Integer>>> floorGraphs =
            null;
    /**
     * Rings per floor, each a list of point indices from "2" lines; isInsideRing tests these
     * first.
     */
    private HashMap<String, ArrayList<ArrayList<Integer>>> closedPaths = null;
    /**
     * Areas per floor from "3" lines; isInsideRing tests them only when no ring contains the
     * point.
     */
    private HashMap<String, ArrayList<ArrayList<Integer>>> polygons = null;
    /**
     * Copies of each dead-reckoning location since the latest Wi-Fi fix; every Wi-Fi fix on a
     * mapped floor replaces the list with a new one.
     */
    private ArrayList<BDLocation> trackedLocations = null;
    /**
     * Dead-reckoning locations that were shifted and projected because the latest Wi-Fi fix was
     * matched; reset together with trackedLocations.
     */
    private ArrayList<BDLocation> driftLocations = null;
    /**
     * Sliding window of at most three Wi-Fi states; route matching in applyDeadReckoning runs only
     * once it is full.
     */
    private StateQueue stateQueue = null;
    /**
     * Floor string of the location being processed, used as the key into every per-floor map.
     */
    private String currentFloor = null;
    /**
     * Floor of the previous Wi-Fi fix; it starts as null, so the first Wi-Fi fix always takes the
     * floor-change branch.
     */
    private String lastFloor = null;
    /**
     * True when the latest Wi-Fi fix was snapped, which tells later "dr" locations to apply the
     * correction.
     */
    private boolean wifiMatched = false;
    /**
     * Stays true until the first "wf" location arrives; building-change detection is skipped until
     * then.
     */
    private boolean firstFix = true;
    /**
     * Set by requestLoad; the file is parsed on the next location only after this is true.
     */
    private boolean loadRequested = false;
    /**
     * True once the current building's file has been parsed; cleared again on a building change or
     * a failed load.
     */
    private boolean indexLoaded = false;
    /**
     * State of the latest Wi-Fi fix; dead-reckoning corrections read its raw and snapped positions
     * and its segment.
     */
    private PathState currentState = null;
    /**
     * Set by findCandidates when it snapped straight to a graph node and already queued the state,
     * so processLocation must not queue it again.
     */
    private boolean usingNearest = false;
    private String lastBuilding = null;

    /**
     * The location lists are not created here; they are first created by a Wi-Fi fix on a floor
     * that has map data.
     */
    private IndoorPositioner() {
        floorPoints = new HashMap<String, HashMap<Integer, GeoPoint>>();
        floorGraphs = new HashMap<String, HashMap<Integer, Vector<Integer>>>();
        closedPaths = new HashMap<String, ArrayList<ArrayList<Integer>>>();
        polygons = new HashMap<String, ArrayList<ArrayList<Integer>>>();
        stateQueue = new StateQueue();
    }

    /**
     * The unlocked first check keeps later calls cheap, and the second check inside the lock stops
     * two threads from each creating an instance.
     */
    public static IndoorPositioner getInstance() {
        if (instance == null) {
            synchronized (IndoorPositioner.class) {
                if (instance == null) {
                    instance = new IndoorPositioner();
                }
            }
        }
        return instance;
    }

    /**
     * Returns true when the location has been handled by the indoor map
     * matching, false otherwise.
     */
    private boolean processLocation(BDLocation location) {
        // Cleared on each call so that only this call's findCandidates can mark the fix as a node
        // snap.
        usingNearest = false;
        // Must be non-null once firstFix is false, because equals is called on it; an exception
        // here makes onLocation return false.
        String building = location.getBuildingName();
        if (!firstFix) {
            // On a building change, both load flags are dropped so that the new building's file is
            // parsed after the next requestLoad. Floor maps from the old building stay until a new
            // file puts the same floor keys.
            if (!building.equals(lastBuilding)) {
                loadRequested = false;
                indexLoaded = false;
                BuildingSwitcher.getInstance().switchTo(building);
            }
            lastBuilding = building;
        }
        currentFloor = location.getFloor();
        // When this is the first fix
        // or when it needs to switch to another building monitor,
        // it needs to wait until the trigger by wifi location.
        if (location.getNetworkLocationType().equals("wf")) {
            // The first Wi-Fi fix fixes the building and starts the switch; dead-reckoning
            // locations before it leave firstFix set.
            if (firstFix) {
                lastBuilding = building;
                BuildingSwitcher.getInstance().switchTo(building);
            }
            firstFix = false;
        }
        // Loads the building's indoor file once it has been requested.
        if (!indexLoaded) {
            // Until requestLoad has been called, every location is returned as unhandled.
            if (loadRequested) {
                final String extStore = StoragePaths.getRootPath();
                // For a building named B1 this gives <root>/indoorinfo/B1/B1.txt.
                String path =
                        extStore + File.separator + "indoorinfo" +
                                File.separator +
                                building + File.separator + building + ".txt";
                boolean success = loadIndoorFile(path);
                // A failed parse clears both flags and resets the switcher, so another requestLoad
                // is needed before a retry.
                if (!success) {
                    indexLoaded = false;
                    loadRequested = false;
                    BuildingSwitcher.getInstance().reset();
                    return false;
                }
                indexLoaded = true;
            } else {
                return false;
            }
        }
        // There is no map data for the current floor.
        if (floorPoints.get(currentFloor) == null) {
            // A mapped building may still lack the reported floor; such locations are left
            // unhandled.
            return false;
        }
        // When this is a Wi-Fi location,
        if (location.getNetworkLocationType().equals("wf")) {
            // The constructor takes longitude first. Snapped coordinates start equal to the raw
            // ones, so a later dead-reckoning shift adds no offset unless a snap replaces them.
            currentState = new PathState(location.getLongitude(),
                    location.getLatitude());
            currentState.snappedLatitude = currentState.rawLatitude;
            currentState.snappedLongitude = currentState.rawLongitude;
            // Fresh lists for each Wi-Fi fix, which also makes them non-null before any "dr"
            // location arrives.
            trackedLocations = new ArrayList<BDLocation>();
            driftLocations = new ArrayList<BDLocation>();
            // When inside a ring, returns the Wi-Fi location.
            if (isInsideRing(location)) {
                // Inside a ring or area the Wi-Fi position is kept as it is and all history is
                // dropped; with wifiMatched false, the following dead-reckoning fixes are not
                // shifted.
                stateQueue.clear();
                currentState = null;
                wifiMatched = false;
                return true;
            }
            // When this current location is on the same floor
            // comparing with the last one,
            if (currentFloor.equals(lastFloor)) {
                // Fetches its attached candidates.
                HashMap<String, PathCandidate> currentCandidates =
                        findCandidates(location);
                int cSize = currentCandidates.size();
                // When at least one candidate is close enough.
                if (cSize > 0) {
                    // Until gathering enough states,
                    // continuously runs the algorithm.
                    if (!stateQueue.isFull()) {
                        // findCandidates has already snapped the location to a node and queued the
                        // state, so the fix is done.
                        if (usingNearest) {
                            return true;
                        }
                        // Picks the highest-weight candidate. When only one candidate is left its
                        // weight is 1.0; otherwise the weights are shares of an inverse-distance
                        // sum.
                        PathCandidate best = null;
                        double top = -1;
                        Set<Map
                                .Entry<String, PathCandidate>> cSet =
                                currentCandidates
                                .entrySet();
                        Iterator<Map.Entry<String, PathCandidate>> it =
                                cSet.iterator();
                        while (it.hasNext()) {
                            Map
                                    .Entry<String, PathCandidate> entry = it
                                    .next();
                            PathCandidate candidate = entry
                                    .getValue();
                            double weight = candidate.weight;
                            if (weight > top) {
                                top = weight;
                                best = candidate;
                            }
                        }
                        // A majority share is needed. Candidates at distances 1.0E-5 and 3.0E-5
                        // weigh about 0.74 and 0.26, so the first is used. Three equally distant
                        // candidates each weigh 1/3, which clears the queue instead.
                        if (best != null && best.weight > 0.5) {
                            location.setLatitude(best.point.latitude);
                            location.setLongitude(best.point.longitude);
                            currentState.snappedLatitude = best.point.latitude;
                            currentState.snappedLongitude =
                                    best.point.longitude;
                        } else {
                            // When the Wi-Fi state is not continual,
                            // restarts the estimation.
                            stateQueue.clear();
                            wifiMatched = false;
                            return true;
                        }
                        // Marks the fix as snapped; onLocation relabels only "wf" and "dr"
                        // locations, so this label stays.
                        location.setNetworkLocationType("wf2");
                        wifiMatched = true;
                        // With onSegment false, later dead reckoning projects onto the whole line
                        // through this edge instead of walking from edge to edge.
                        currentState.onSegment = false;
                        currentState.segmentStart = new GeoPoint();
                        currentState.segmentStart.latitude =
                                best.startPoint.latitude;
                        currentState.segmentStart.longitude =
                                best.startPoint.longitude;
                        currentState.segmentEnd = new GeoPoint();
                        currentState.segmentEnd.latitude =
                                best.endPoint.latitude;
                        currentState.segmentEnd.longitude =
                                best.endPoint.longitude;
                        if (!stateQueue.isFull()) {
                            currentState.setCandidates(currentCandidates);
                            stateQueue.push(currentState);
                        }
                        return true;
                    } else {
                        // Full queue: the candidates are attached first because applyDeadReckoning
                        // reads them from currentState when routing from the oldest state.
                        currentState.setCandidates(currentCandidates);
                        if (!usingNearest) {
                            // Called with a "wf" location, this runs route matching over the queue
                            // and may replace the location and currentState's segment.
                            applyDeadReckoning(location);
                            wifiMatched = true;
                            // Pushing after matching keeps the three older states in the queue
                            // while matching, and push then drops the oldest.
                            stateQueue.push(currentState);
                        }
                        return true;
                    }
                }
                // No edge is close enough: the location is kept unchanged and the queue is left as
                // it is, but the fix still counts as handled.
                return true;
            } else {
                // Restarts the estimation since the floor is changed.
                stateQueue.clear();
                wifiMatched = false;
                // Recording the floor here means snapping begins only with the second Wi-Fi fix on
                // the same floor.
                lastFloor = currentFloor;
                return true;
            }
        } else if (location.getNetworkLocationType().equals("dr")) {
            // Caches this dead-reckoning location.
            BDLocation newLocation = new BDLocation(location);
            // The list exists only after a Wi-Fi fix on a mapped floor, so a dead-reckoning fix
            // before that throws and onLocation reports it as unhandled.
            trackedLocations.add(newLocation);
            // The stored copy keeps the raw position; only the passed-in location is shifted, and
            // that same object is kept in driftLocations.
            if (wifiMatched) {
                applyDeadReckoning(location);
                driftLocations.add(location);
            }
            return true;
        }
        // Any other location type is returned unchanged but counted as handled.
        return true;
    }

    /**
     * Works in two modes chosen by the location type: "dr" shifts and projects a single position
     * onto the active segment, while "wf" runs route matching over the full state queue.
     */
    private void applyDeadReckoning(BDLocation location) {
        if (location.getNetworkLocationType().equals("dr")) {
            // Applies the Wi-Fi correction to the step. Raw longitude 116.30000 snapped to
            // 116.30010 moves a dead-reckoning longitude of 116.30020 to 116.30010 + 116.30020 -
            // 116.30000 = 116.30030.
            double lon = currentState.snappedLongitude +
                    location.getLongitude() - currentState.rawLongitude;
            double lat = currentState.snappedLatitude +
                    location
                            .getLatitude() - currentState.rawLatitude;
            location.setLongitude(lon);
            location.setLatitude(lat);
            GeoPoint currentPoint = new GeoPoint();
            currentPoint.latitude = location.getLatitude();
            currentPoint.longitude = location.getLongitude();
            GeoPoint foot;
            GeoPoint start = currentState.segmentStart;
            GeoPoint end = currentState.segmentEnd;
            // Without a segment, for example after an unsnapped Wi-Fi fix, only the shift is
            // applied.
            if (start != null && end != null) {
                if (!currentState.onSegment) {
                    // Perpendicular foot on the infinite line, so the walker may move past the
                    // segment's ends.
                    foot = projectOnLine(currentPoint, start, end);
                } else {
                    // Node snaps from findCandidates set hasLoop; they place the point along the
                    // ray from segmentStart toward segmentEnd, at the walker's distance from
                    // segmentStart.
                    if (currentState.hasLoop) {
                        GeoPoint foot2 = projectOnSegmentWide(currentPoint,
                                start,
                                end);
                        // projectOnSegmentWide returns the sentinel in both coordinates or in
                        // neither, so either test identifies a real result.
                        if (foot2.latitude != Double.MAX_VALUE ||
                                foot2.longitude !=
                                        Double.MAX_VALUE) {
                            location.setLongitude(foot2.longitude);
                            location.setLatitude(foot2.latitude);
                        } else {
                            foot = projectOnLine(currentPoint, start, end);
                            // When the result from projecting exceeds the limit,
                            // directly projects on this diagonal.
                            location.setLongitude(foot
                                    .longitude);
                            location.setLatitude(foot.latitude);
                            location.setNetworkLocationType("dr2");
                            return;
                        }
                        location.setNetworkLocationType("dr2");
                        return;
                    }
                    // Gives the point on the line beyond segmentEnd whose distance from segmentEnd
                    // equals the walker's; the sentinel comes back only when the quadratic has no
                    // real root.
                    foot = projectOnSegment(currentPoint, start, end);
                    // When the a user exceeds the length of segment,
                    // projects on this diagonal.
                    if (foot.latitude == Double.MAX_VALUE &&
                            foot.longitude ==
                                    Double.MAX_VALUE) {
                        foot = projectOnLine(currentPoint, start, end);
                        location.setLongitude(foot
                                .longitude);
                        location.setLatitude(foot.latitude);
                        location.setNetworkLocationType("dr2");
                        return;
                    }
                    // Integer.MAX_VALUE in startIndex means the segment end carries no edge
                    // indices; findCandidates sets it that way after a node snap.
                    if (currentState.segmentEnd.startIndex
                            != Integer.MAX_VALUE) {
                        int startIndex = currentState.segmentEnd.startIndex;
                        int endIndex = currentState.segmentEnd.endIndex;
                        // The graph edge on which the route's final point lies, looked up from the
                        // indices that findRouteBetween stamped on it.
                        GeoPoint pointStart =
                                floorPoints.get(currentFloor)
                                        .get(startIndex);
                        GeoPoint pointEnd =
                                floorPoints.get(currentFloor)
                                        .get(endIndex);
                        // The foot has run past the edge the segment end lies on, so the walker
                        // moves onto the next edge. newStart becomes the edge endpoint ahead, and
                        // pivotIndex the node index behind it.
                        if (!isWithinSegment(foot, pointStart, pointEnd)) {
                            GeoPoint newStart = new GeoPoint();
                            GeoPoint pivot;
                            int pivotIndex = 0;
                            // When segmentStart carries no node index, the direction of travel
                            // comes from distances instead. If pointStart is nearer segmentEnd
                            // than segmentStart, the walker is heading toward pointStart, so that
                            // becomes newStart and pointEnd becomes the pivot. The reverse case
                            // swaps them.
                            if (currentState.segmentStart.floor ==
                                    Integer.MAX_VALUE) {
                                pivot = new GeoPoint();
                                pivot.latitude = currentState.segmentStart.latitude;
                                pivot.longitude =
                                        currentState.segmentStart.longitude;
                                GeoPoint pivot2 = new GeoPoint();
                                pivot2.latitude = currentState.segmentEnd.latitude;
                                pivot2.longitude =
                                        currentState.segmentEnd.longitude;
                                if (pointStart.distanceTo(pivot) >
                                        pointStart.distanceTo(pivot2)) {
                                    newStart.floor = pointStart.floor;
                                    newStart.latitude =
                                            pointStart.latitude;
                                    newStart.longitude =
                                            pointStart.longitude;
                                    pivotIndex = pointEnd.floor;
                                }
                                if (pointStart.distanceTo(pivot) <
                                        pointStart.distanceTo(pivot2)) {
                                    newStart.floor = pointEnd.floor;
                                    newStart.latitude =
                                            pointEnd.latitude;
                                    newStart.longitude =
                                            pointEnd.longitude;
                                    pivotIndex = pointStart.floor;
                                }
                                // Equal distances give no direction, so the projected foot is used
                                // without moving to another edge.
                                if (pointStart.distanceTo(pivot) ==
                                        pointStart.distanceTo(pivot2)) {
                                    location
                                            .setLongitude(foot.longitude);
                                    location
                                            .setLatitude(foot.latitude);
                                    location.setNetworkLocationType("dr2");
                                    return;
                                }
                            } else {
                                // With node indices known, newStart is whichever edge endpoint
                                // differs from segmentStart's index, and the other endpoint is the
                                // pivot.
                                if (pointStart.floor !=
                                        currentState.segmentStart.floor) {
                                    newStart.latitude =
                                            pointStart.latitude;
                                    newStart.longitude =
                                            pointStart.longitude;
                                    newStart.floor = pointStart.floor;
                                    pivotIndex = pointEnd.floor;
                                } else {
                                    newStart.latitude =
                                            pointEnd.latitude;
                                    newStart.longitude =
                                            pointEnd.longitude;
                                    newStart.floor = pointEnd.floor;
                                    pivotIndex = pointStart.floor;
                                }
                            }
                            // Looks up the node by the index held in its floor field; an index
                            // missing from the graph yields null here.
                            Vector<Integer> neighbours =
                                    floorGraphs.get(currentFloor)
                                            .get(newStart.floor);
                            GeoPoint nextPoint = new GeoPoint();
                            // Only a node with exactly two neighbours has a single way on: the
                            // neighbour other than pivotIndex. At junctions and dead ends, foot
                            // keeps the projectOnSegment result.
                            if (neighbours.size() == 2) {
                                // Takes the neighbour that is not the pivot, so the walker keeps
                                // going forward instead of turning back.
                                if (neighbours.get(0).equals(pivotIndex)) {
                                    nextPoint.latitude =
                                            floorPoints
                                                    .get(currentFloor).get
                                                            (neighbours.get
                                                                    (1))
                                                    .latitude;
                                    nextPoint.longitude =
                                            floorPoints
                                                    .get(currentFloor).get
                                                            (neighbours.get
                                                                    (1))
                                                    .longitude;
                                } else {
                                    nextPoint.latitude =
                                            floorPoints.get(currentFloor)
                                                    .get(neighbours.get(0)).latitude;
                                    nextPoint.longitude =
                                            floorPoints.get(currentFloor)
                                                    .get(neighbours.get(0)).longitude;
                                }
                                // Measures the walker's distance from newStart along the next
                                // edge, which carries the position around the bend.
                                foot = projectOnSegmentWide(currentPoint, newStart,
                                        nextPoint);
                                // When the a user exceeds the length of segment,
                                // projects on this diagonal.
                                if (foot.latitude == Double.MAX_VALUE &&
                                        foot.longitude ==
                                                Double.MAX_VALUE) {
                                    // Falls back to the line through the original segment, not the
                                    // new edge.
                                    foot = projectOnLine(currentPoint, start, end);
                                    // When the result from projecting exceeds the limit,
                                    // directly projects on this diagonal.
                                    location.setLongitude(foot
                                            .longitude);
                                    location.setLatitude(foot.latitude);
                                    location.setNetworkLocationType("dr2");
                                    return;
                                }
                            }
                        } else {
                            // The foot still lies on the current edge, so no move to the next edge
                            // is needed.
                            location.setLongitude(foot.longitude);
                            location.setLatitude(foot.latitude);
                            location.setNetworkLocationType("dr2");
                            return;
                        }
                    }
                }
                // Reached after a projection onto the line, or after a walk that kept the
                // projectOnSegment foot because newStart has other than two neighbours.
                location.setLongitude(foot.longitude);
                location.setLatitude(foot.latitude);
            }
            location.setNetworkLocationType("dr2");
        } else if (location.getNetworkLocationType().equals("wf")) {
            // This branch runs only from processLocation with a full queue, so getFirst below
            // always has a state.
            HashMap<String, PathCandidate> curCandidate =
                    currentState.getCandidates();
            HashMap<String, PathCandidate> oldestCandidates =
                    stateQueue.states.getFirst().getCandidates();
            ArrayList<ArrayList<GeoPoint>> allPaths =
                    new ArrayList<ArrayList<GeoPoint>>();
            // Tries every pair of an oldest-state candidate and a current candidate; with two
            // candidates on each side that is four routes.
            for (Map.Entry<String, PathCandidate> iCur : curCandidate.entrySet()) {
                PathCandidate currentCandidate = iCur.getValue();
                for (Map.Entry<String, PathCandidate> iNext : oldestCandidates
                        .entrySet()) {
                    PathCandidate oldestCandidate = iNext.getValue();
                    ArrayList<GeoPoint> onePath =
                            findRouteBetween(oldestCandidate,
                                    currentCandidate);
                    // findRouteBetween returns an empty list when none of its four searches
                    // reaches the target edge, and those results are dropped.
                    if (onePath != null && onePath.size() > 0) {
                        allPaths.add(onePath);
                    }
                }
            }
            // With no route, the Wi-Fi position stands and is recorded as its own snapped
            // position, so later dead reckoning adds no offset.
            if (allPaths.size() == 0) {
                currentState.snappedLatitude = location.getLatitude();
                currentState.snappedLongitude = location.getLongitude();
                location.setNetworkLocationType("wf2");
                return;
            }
            // Keeps a route only if each queued state after the oldest crosses it; the scan for a
            // route stops at the first state that misses.
            for (int pathIterator = 0; pathIterator <
                    allPaths.size(); pathIterator++) {
                ArrayList<GeoPoint> aPath = allPaths.get(pathIterator);
                Iterator<PathState> stateIt = stateQueue.states.iterator();
                int passCount = 0;
                int index = 0;
                while (stateIt.hasNext()) {
                    PathState aState = stateIt.next();
                    // The oldest state is skipped because the route starts from one of its own
                    // candidates.
                    if (index == 0) {
                        index++;
                        continue;
                    }
                    if (!crossesPath(aState, aPath)) {
                        break;
                    } else {
                        passCount++;
                    }
                }
                // With three queued states both later ones must pass, so passCount must be 2.
                // Decrementing the index after removal re-checks the route that slides into this
                // slot.
                if (passCount < stateQueue.size() - 1) {
                    allPaths.remove(pathIterator--);
                }
            }
            if (allPaths.size() == 0) {
                currentState.snappedLatitude = location.getLatitude();
                currentState.snappedLongitude = location.getLongitude();
                location.setNetworkLocationType("wf2");
                return;
            }
            GeoPoint nearestPoint = new GeoPoint();
            // One route left: snap to its last point, which is the projection on the current
            // candidate's edge.
            if (allPaths.size() == 1) {
                ArrayList<GeoPoint> nearestPath = allPaths.get(0);
                nearestPoint = nearestPath.get(nearestPath.size() - 1);
                location.setLatitude(nearestPoint.latitude);
                location.setLongitude(nearestPoint.longitude);
                currentState.snappedLatitude = nearestPoint.latitude;
                currentState.snappedLongitude = nearestPoint.longitude;
                location.setNetworkLocationType("wf2");
                // onSegment true makes later dead reckoning walk along the graph from this segment
                // instead of using the infinite line.
                currentState.onSegment = true;
                currentState.segmentStart = new GeoPoint();
                // Every kept route has at least two points: a same-edge route has exactly two, and
                // a searched route has source, nodes and target.
                currentState.segmentStart.latitude =
                        nearestPath.get(nearestPath.size() - 2).latitude;
                currentState.segmentStart.longitude =
                        nearestPath.get(nearestPath.size() - 2).longitude;
                currentState.segmentStart.floor =
                        nearestPath.get(nearestPath.size() - 2)
                                .floor;
                currentState.segmentEnd = new GeoPoint();
                currentState.segmentEnd.latitude =
                        nearestPath.get(nearestPath.size() - 1).latitude;
                currentState.segmentEnd.longitude =
                        nearestPath.get(nearestPath.size() - 1)
                                .longitude;
                // Copies the edge indices that findRouteBetween stamped on the target point;
                // applyDeadReckoning uses them to detect leaving this edge.
                currentState.segmentEnd.startIndex =
                        nearestPath.get(nearestPath.size() - 1)
                                .startIndex;
                currentState.segmentEnd.endIndex =
                        nearestPath.get(nearestPath.size() - 1)
                                .endIndex;
                currentState.segmentEnd.floor =
                        nearestPath.get(nearestPath.size() - 1)
                                .floor;
                return;
            } else if (allPaths.size() < 2) {
                return;
            }
            // Scores each route as the distance from the current fix to the route's end plus each
            // queued state's distance to the route; lower is better.
            ArrayList<Double> toSourceDis = new ArrayList<Double>();
            for (int outer = 0; outer < allPaths.size(); outer++) {
                double dis = 0;
                ArrayList<GeoPoint> aPath = allPaths.get(outer);
                dis = totalDistance(location, aPath);
                toSourceDis.add(dis);
            }
            // Strict less-than keeps the earliest route on ties.
            double shortest = Double.MAX_VALUE;
            int pathIndex = 0;
            for (int i = 0; i < toSourceDis.size(); i++) {
                if (toSourceDis.get(i) < shortest) {
                    shortest = toSourceDis.get(i);
                    pathIndex = i;
                }
            }
            ArrayList<GeoPoint> nearestPath = allPaths.get(pathIndex);
            nearestPoint = nearestPath.get(nearestPath.size() - 1);
            location.setLatitude(nearestPoint.latitude);
            location.setLongitude(nearestPoint.longitude);
            currentState.snappedLatitude = nearestPoint.latitude;
            currentState.snappedLongitude = nearestPoint.longitude;
            currentState.onSegment = true;
            currentState.segmentStart = new GeoPoint();
            currentState.segmentStart.latitude =
                    nearestPath.get(nearestPath.size() - 2).latitude;
            currentState.segmentStart.longitude =
                    nearestPath.get(nearestPath.size() - 2).longitude;
            currentState.segmentStart.floor =
                    nearestPath.get(nearestPath.size() - 2)
                            .floor;
            currentState.segmentEnd = new GeoPoint();
            currentState.segmentEnd.latitude =
                    nearestPath.get(nearestPath.size() - 1).latitude;
            currentState.segmentEnd.longitude =
                    nearestPath.get(nearestPath.size() - 1)
                            .longitude;
            currentState.segmentEnd.startIndex =
                    nearestPath.get(nearestPath.size() - 1)
                            .startIndex;
            currentState.segmentEnd.endIndex =
                    nearestPath.get(nearestPath.size() - 1)
                            .endIndex;
            currentState.segmentEnd.floor =
                    nearestPath.get(nearestPath.size() - 1)
                            .floor;
            location.setNetworkLocationType("wf2");
        }
    }

    /**
     * Returns true if p lies between a and b.
     */
    private boolean isWithinSegment(GeoPoint p, GeoPoint a, GeoPoint b) {
        double x = p.latitude;
        double y = p.longitude;
        double x1 = a.latitude;
        double y1 = a.longitude;
        double x2 = b.latitude;
        double y2 = b.longitude;
        // A point on the line lies between a and b when the vectors to the two ends point opposite
        // ways. For a = (0,0), b = (2,2): p = (1,1) gives -1 - 1 = -2, so it is inside; p = (3,3)
        // gives 3 + 3 = 6, so it is outside. The endpoints themselves give 0 and count as inside.
        return (x1 - x) * (x2 - x) + (y1 - y) * (y2 - y) <= 0.0;
    }

    /**
     * Angle at mid between the directions to p1 and p2, in radians from 0 to pi. It is the
     * arccosine of the dot product over the product of the two vector lengths, and that division
     * is undefined when mid coincides with either point.
     */
    private double angleBetween(GeoPoint mid, GeoPoint p1, GeoPoint p2) {
        double l1, l2, dot;
        GeoPoint v1 = new GeoPoint(), v2 = new GeoPoint();
        v1.latitude = p1.latitude - mid.latitude;
        v1.longitude = p1.longitude - mid.longitude;
        v2.latitude = p2.latitude - mid.latitude;
        v2.longitude = p2.longitude - mid.longitude;
        l1 = v1.length();
        l2 = v2.length();
        dot = v1.latitude * v2.latitude + v1.longitude * v2.longitude;
        return Math.acos(dot / (l1 * l2));
    }

    /**
     * There are three rules as follows:
     * 1) Always removes all candidates far from the top one by
     * more than the given distance.
     * 2) Sets 'weight' to each remaining candidate based on its 'distance'
     * to the top candidate.
     * 3) Removes candidates with very small 'weight'.
     */
    private HashMap<String, PathCandidate> findCandidates(BDLocation location) {
        HashMap<String, PathCandidate> candidates =
                new HashMap<String, PathCandidate>();
        double lat = location.getLatitude();
        double lon = location.getLongitude();
        GeoPoint top = new GeoPoint();
        top.latitude = lat;
        top.longitude = lon;
        // Null when the current floor has no graph, which leaves candidates empty.
        HashMap<Integer, Vector<Integer>> segGraphs =
                floorGraphs.get(currentFloor);
        if (segGraphs != null) {
            // Each undirected edge is listed under both endpoints, so a "low_high" key makes sure
            // it is tested once: the edge between 3 and 7 is seen as "3_7" from either side.
            HashMap<String, Integer> usedEndPoints = new HashMap<String, Integer>();
            Iterator it = segGraphs.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry pairs = (Map.Entry) it.next();
                int key = (Integer) pairs.getKey();
                GeoPoint keyPoint = floorPoints.get(currentFloor).get(key);
                Vector<Integer> value = (Vector<Integer>) pairs.getValue();
                for (int i = 0; i < value.size(); i++) {
                    key = (Integer) pairs.getKey();
                    int neighbourIndex = value.get(i);
                    int higherIndex = Math.max(key, neighbourIndex);
                    int lowerIndex = Math.min(key, neighbourIndex);
                    String endPoints = lowerIndex + "_" + higherIndex;
                    if (!usedEndPoints.containsKey(endPoints)) {
                        usedEndPoints.put(endPoints, 1);
                    } else {
                        continue;
                    }
                    GeoPoint valuePoint = floorPoints.get(currentFloor).get(neighbourIndex);
                    // Perpendicular foot of the fix on the edge's line; it becomes a candidate
                    // only if it falls between the two endpoints.
                    GeoPoint point =
                            projectOnLine(top, keyPoint, valuePoint);
                    boolean withinSegment = isWithinSegment(point, keyPoint,
                            valuePoint);
                    if (withinSegment) {
                        PathCandidate candidate = new PathCandidate();
                        candidate.point = point;
                        candidate.distance = top.distanceTo(point);
                        candidate.startPoint = keyPoint;
                        candidate.endPoint = valuePoint;
                        // Adds this candidate with its edge if satisfied.
                        if (candidate.distance < 0.0002) {
                            // Keys are edge strings, so a later step can tell which edge each
                            // candidate came from.
                            candidates.put(endPoints, candidate);
                        }
                    }
                }
            }
        }
        int cSize = candidates.size();
        if (cSize > 0) {
            // Gets the sum of weight of these remaining points.
            double sum = 0;
            Set<Map.Entry<String, PathCandidate>> cSet = candidates.entrySet();
            Iterator<Map.Entry<String, PathCandidate>> it = cSet.iterator();
            while (it.hasNext()) {
                Map.Entry<String, PathCandidate> entry = it.next();
                PathCandidate candidate = entry.getValue();
                // Inverse-distance weights; the 1.0E-6 term keeps a fix exactly on an edge from
                // dividing by zero.
                sum += 1.0 / (candidate.distance + 1.0E-6);
            }
            // Finds those candidates with small weight.
            ArrayList<String> toDelete = new ArrayList<String>();
            it = cSet.iterator();
            Map.Entry<String, PathCandidate> entry;
            while (it.hasNext()) {
                entry = it.next();
                PathCandidate candidate = entry.getValue();
                String key = entry.getKey();
                // Deletions are applied after this loop, so the size checked here is the count
                // before pruning.
                if (candidates.size() == 1) {
                    candidate.weight = 1.0;
                } else {
                    candidate.weight =
                            (1.0 / (candidate.distance + 1.0E-6)) /
                                    sum;
                }
                // Distances 1.0E-5 and 1.5E-4 give shares of about 0.93 and 0.07, so the second is
                // dropped. The shares are not rescaled afterwards, so the survivors may sum to
                // less than 1.
                if (candidate.weight < 0.1) {
                    toDelete.add(key);
                }
            }
            for (int i = 0; i < toDelete.size(); i++) {
                candidates.remove(toDelete.get(i));
            }
        }
        // Looks for the nearest graph node inside a box of 5.0E-4 in both latitude and longitude.
        // If no candidate is at least as close as that node, it replaces them all. With no
        // candidates, larger stays true, so the node is used whenever one lies in the box and has
        // neighbours.
        if (candidates.size() >= 0) {
            GeoPoint nearestPoint = null;
            GeoPoint cur = null;
            // Stays at 999999.0 when no node lies in the box, and any candidate is then nearer,
            // which keeps larger false.
            double distResult = 999999.0;
            int nearestIndex = 0;
            Iterator<Map.Entry<Integer, GeoPoint>> iter =
                    floorPoints.get(currentFloor).entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry<Integer, GeoPoint> entry = iter.next();
                int nearKey = entry.getKey();
                cur = entry.getValue();
                if (Math.abs(cur.latitude - top.latitude) > 5.0E-4 ||
                        Math.abs(cur.longitude -
                                top.longitude) >
                                5.0E-4) {
                    continue;
                }
                double temp = cur.distanceTo(top);
                if (distResult > temp) {
                    distResult = temp;
                    nearestPoint = cur;
                    nearestIndex = nearKey;
                }
            }
            // larger becomes false as soon as one candidate is no farther than the nearest node.
            boolean larger = true;
            for (Map.Entry<String, PathCandidate> aCandidate : candidates
                    .entrySet()) {
                PathCandidate aPathCandidate = aCandidate.getValue();
                if (aPathCandidate.distance <= distResult) {
                    larger = false;
                }
            }
            if (larger) {
                candidates.clear();
                // nearestIndex is still 0 when no node was found, so the nearestPoint null check
                // below is what prevents a snap in that case.
                Vector<Integer> indices = floorGraphs.get(currentFloor)
                        .get(nearestIndex);
                if (indices != null && nearestPoint != null) {
                    // Neighbour lists are sorted ascending, so this is the neighbour with the
                    // lowest index.
                    int endIndex = indices.get(0);
                    PathCandidate pCandidate = new PathCandidate();
                    pCandidate.point = nearestPoint;
                    pCandidate.distance = 0.0;
                    pCandidate.startPoint = floorPoints.get(currentFloor)
                            .get(nearestIndex);
                    pCandidate.endPoint =
                            floorPoints.get(currentFloor).get(endIndex);
                    candidates
                            .put(nearestIndex + "_" + endIndex,
                                    pCandidate);
                    // Keeps the raw Wi-Fi position before snapping.
                    currentState.rawLatitude = location.getLatitude();
                    currentState.rawLongitude = location.getLongitude();
                    location.setLatitude(nearestPoint.latitude);
                    location.setLongitude(nearestPoint.longitude);
                    location.setNetworkLocationType("wf2");
                    usingNearest = true;
                    // Segment from the neighbour to the node. With onSegment false, dead reckoning
                    // projects onto the line through these two points.
                    currentState.segmentStart = new GeoPoint();
                    currentState.segmentStart.latitude =
                            pCandidate.endPoint.latitude;
                    currentState.segmentStart.longitude =
                            pCandidate.endPoint.longitude;
                    currentState.segmentEnd = new GeoPoint();
                    currentState.segmentEnd.latitude = nearestPoint.latitude;
                    currentState.segmentEnd.longitude = nearestPoint.longitude;
                    currentState.snappedLatitude = nearestPoint.latitude;
                    currentState.snappedLongitude = nearestPoint.longitude;
                    currentState.setCandidates(candidates);
                    currentState.hasLoop = true;
                    currentState.onSegment = false;
                    // Queue not yet full: push and return at once; processLocation then sees
                    // usingNearest and stops.
                    if (!stateQueue.isFull()) {
                        stateQueue.push(currentState);
                        return candidates;
                    } else {
                        // Queue full: if the node is an endpoint of the previous state's edge, the
                        // walker has come along that edge and the next edge can be predicted.
                        PathState previous = stateQueue.states.getLast();
                        if (previous.segmentEnd != null) {
                            if (previous.segmentEnd.startIndex ==
                                    nearestIndex ||
                                    previous.segmentEnd.endIndex ==
                                            nearestIndex) {
                                pCandidate.startPoint = floorPoints.get(currentFloor)
                                        .get(nearestIndex);
                                currentState.onSegment = true;
                                // endIndex becomes the other endpoint of the previous edge, that
                                // is, the node the walker came from.
                                if (previous.segmentEnd.startIndex ==
                                        nearestIndex) {
                                    endIndex = previous.segmentEnd.endIndex;
                                }
                                if (previous.segmentEnd.endIndex ==
                                        nearestIndex) {
                                    endIndex =
                                            previous.segmentEnd.startIndex;
                                }
                                pCandidate.endPoint =
                                        floorPoints.get(currentFloor).get(endIndex);
                                Vector<Integer> neighbours =
                                        floorGraphs.get(currentFloor)
                                                .get(nearestIndex);
                                GeoPoint nextPoint = new GeoPoint();
                                // At a node with two neighbours the next point is the one not just
                                // left; otherwise nextPoint keeps whatever a new GeoPoint holds.
                                if (neighbours.size() == 2) {
                                    if (neighbours.get(0).equals(endIndex)) {
                                        nextPoint.latitude =
                                                floorPoints
                                                        .get(currentFloor).get
                                                                (neighbours.get
                                                                        (1))
                                                        .latitude;
                                        nextPoint.longitude =
                                                floorPoints
                                                        .get(currentFloor).get
                                                                (neighbours.get
                                                                        (1))
                                                        .longitude;
                                    } else {
                                        nextPoint.latitude =
                                                floorPoints.get(currentFloor)
                                                        .get(neighbours.get(0))
                                                        .latitude;
                                        nextPoint.longitude =
                                                floorPoints.get(currentFloor)
                                                        .get(neighbours.get(0))
                                                        .longitude;
                                    }
                                }
                                // The new segment runs from the node to the next point. onSegment
                                // and hasLoop together make dead reckoning use
                                // projectOnSegmentWide, and the MAX_VALUE startIndex skips the
                                // edge-end lookup.
                                currentState.segmentEnd = nextPoint;
                                currentState.segmentStart = nearestPoint;
                                currentState.segmentEnd.startIndex =
                                        Integer.MAX_VALUE;
                                currentState.hasLoop = true;
                            }
                        }
                    }
                    // Dropping first and then pushing keeps the window at three, because push only
                    // evicts when the queue is already full.
                    stateQueue.dropOldest();
                    stateQueue.push(currentState);
                }
            }
        }
        return candidates;
    }

    /**
     * Breadth-first search from beginningIndex to endIndex of at most four edges. Nodes in
     * toExclude are never entered, and the set is also used to mark visited nodes, so the caller's
     * set is changed by the search.
     */
    private ArrayList<GeoPoint> searchPaths(String floor, int beginningIndex,
                                            int endIndex,
                                            GeoPoint source,
                                            GeoPoint target,
                                            Set<Integer> toExclude) {
        int depth = 4;
        HashMap<Integer, Vector<Integer>> graph = floorGraphs.get(floor);
        ArrayList<SearchNode> candidates = new ArrayList<SearchNode>();
        Queue<SearchNode> myQueue = new LinkedList<SearchNode>();
        SearchNode root = new SearchNode(null, beginningIndex, 0);
        myQueue.add(root);
        while (!myQueue.isEmpty()) {
            SearchNode node = myQueue.poll();
            // A node queued more than once is expanded only the first time. endIndex is never
            // marked, so every path reaching it is collected.
            if ((toExclude.contains(node.pointIndex)) || node.depth > depth) {
                continue;
            }
            if (node.pointIndex == endIndex) {
                candidates.add(node);
                continue;
            }
            toExclude.add(node.pointIndex);
            // Nodes at the depth limit are recorded as visited but not expanded.
            if (node.depth >= depth) {
                continue;
            }
            Vector<Integer> neighbours = graph.get(node.pointIndex);
            for (int i = 0; neighbours != null && i < neighbours.size(); i++) {
                int child = neighbours.get(i);
                SearchNode childNode = new SearchNode(node, child, node.depth + 1);
                myQueue.offer(childNode);
            }
        }
        ArrayList<GeoPoint> paths = new ArrayList<GeoPoint>();
        // Follows parent links from the goal back to the root, then reverses them into
        // start-to-goal order.
        for (int k = 0; k < candidates.size(); k++) {
            ArrayList<GeoPoint> onePath = new ArrayList<GeoPoint>();
            SearchNode node = candidates.get(k);
            while (node != null) {
                GeoPoint gp =
                        floorPoints.get(currentFloor).get(node.pointIndex);
                onePath.add(gp);
                node = node.parent;
            }
            ArrayList<GeoPoint> refinedPath = new ArrayList<GeoPoint>();
            for (int i = onePath.size() - 1; i >= 0; i--) {
                refinedPath.add(onePath.get(i));
            }
            double length = routeLength(source, target, onePath);
            // Any finite length passes, and paths is cleared each time, so the result is the last
            // path found; in breadth-first order that one has the largest hop count among them.
            if (length < Float.MAX_VALUE) {
                paths.clear();
                paths.add(source);
                paths.addAll(refinedPath);
                paths.add(target);
            }
        }
        // Empty when endIndex cannot be reached within four edges.
        return paths;
    }

    /**
     * Connects two candidates through the graph by trying all four pairs of their edge endpoints
     * and keeping the shortest full route.
     */
    private ArrayList<GeoPoint> findRouteBetween(PathCandidate c1,
                                                 PathCandidate c2) {
        final Set<Integer> toExclude = new HashSet<Integer>();
        int i1 = c1.getStartIndex();
        int i2 = c1.getEndIndex();
        int i3 = c2.getStartIndex();
        int i4 = c2.getEndIndex();
        // Stamping the edge indices onto the projected points lets crossesPath, distanceToPath and
        // applyDeadReckoning find these edges again later.
        c1.point.startIndex = i1;
        c1.point.endIndex = i2;
        c2.point.startIndex = i3;
        c2.point.endIndex = i4;
        String floor = currentFloor;
        ArrayList<GeoPoint> route = new ArrayList<GeoPoint>();
        double length = Double.MAX_VALUE;
        // Both candidates lie on the same edge, so the route is just the two projected points.
        if (i1 == i3 && i2 == i4) {
            route.add(c1.point);
            route.add(c2.point);
            return route;
        }
        // Excluding the far endpoint of each edge keeps each search from going out through the
        // other end, so each of the four searches covers one way of leaving and entering. The set
        // is cleared between searches because searchPaths adds visited nodes to it.
        toExclude.add(i2);
        toExclude.add(i4);
        ArrayList<GeoPoint> tempRoute =
                searchPaths(floor, i1, i3, c1.point, c2.point, toExclude);
        // Includes the legs from the source point and to the target point; an empty result
        // measures MAX_VALUE and is never chosen.
        double tempLength = pathLength(tempRoute);
        if (tempLength < Double.MAX_VALUE) {
            length = tempLength;
            route = tempRoute;
        }
        toExclude.clear();
        toExclude.add(i1);
        toExclude.add(i4);
        tempRoute =
                searchPaths(floor, i2, i3, c1.point, c2.point, toExclude);
        tempLength = pathLength(tempRoute);
        if (tempLength < length) {
            length = tempLength;
            route = tempRoute;
        }
        toExclude.clear();
        toExclude.add(i2);
        toExclude.add(i3);
        tempRoute =
                searchPaths(floor, i1, i4, c1.point, c2.point, toExclude);
        tempLength = pathLength(tempRoute);
        if (tempLength < length) {
            length = tempLength;
            route = tempRoute;
        }
        toExclude.clear();
        toExclude.add(i1);
        toExclude.add(i3);
        tempRoute =
                searchPaths(floor, i2, i4, c1.point, c2.point, toExclude);
        tempLength = pathLength(tempRoute);
        if (tempLength < length) {
            length = tempLength;
            route = tempRoute;
        }
        // Still the empty list when all four searches failed.
        return route;
    }

    /**
     * Fewer than two points yields MAX_VALUE, which callers treat as no route.
     */
    private double pathLength(List<GeoPoint> p) {
        if (p.size() < 2) {
            return Double.MAX_VALUE;
        } else {
            double length = 0;
            for (int i = 0; i < p.size() - 1; i++) {
                GeoPoint a = p.get(i);
                GeoPoint b = p.get(i + 1);
                length += a.distanceTo(b);
            }
            return length;
        }
    }

    /**
     * Foot of the perpendicular from point onto the line through a and b, treating latitude and
     * longitude as plane coordinates.
     */
    private GeoPoint projectOnLine(GeoPoint point, GeoPoint a, GeoPoint b) {
        GeoPoint p = new GeoPoint();
        double x = point.latitude;
        double y = point.longitude;
        double x1 = a.latitude;
        double y1 = a.longitude;
        double x2 = b.latitude;
        double y2 = b.longitude;
        // separated judgement for exceptional cases
        double kd = (y1 - y2) / (x1 - x2);
        // for verticle lines
        if (Math.abs(kd) > 2.0E+004) {
            // A slope steeper than 20000, or an infinite one when both ends share a latitude, is
            // handled as a line of constant latitude x1; the foot then keeps the point's own
            // longitude.
            p.latitude = x1;
            p.longitude = y;
            // for all other lines
        } else {
            double ka = (y1 - y2) / (x1 - x2);
            // For a = (0,0), b = (2,2) and point (2,0): ka = 1, so latitude = 2 / 2 = 1 and
            // longitude = 1, giving a foot of (1,1). ka = 0 (a shared longitude) needs no division.
            p.latitude = (x + ka * (y - y1) + ka * ka * x1) / (ka * ka + 1);
            p.longitude = y1 + ka * (p.latitude - x1);
        }
        return p;
    }

    /**
     * Finds the point on the segment's line, beyond segmentEnd, whose
     * distance from segmentEnd equals that of the input point.
     * If there is no such point, it returns (MAX_VALUE, MAX_VALUE) instead.
     */
    private GeoPoint projectOnSegment(GeoPoint currentPoint,
                                      GeoPoint segmentStart,
                                      GeoPoint segmentEnd) {
        GeoPoint p = new GeoPoint();
        double x = segmentStart.latitude;
        double y = segmentStart.longitude;
        double x2 = segmentEnd.latitude;
        double y2 = segmentEnd.longitude;
        double x1 = currentPoint.latitude;
        double y1 = currentPoint.longitude;
        double r = Math.sqrt((x1 - x2) * (x1 - x2) + (y1 - y2) * (y1 - y2));
        // Slopes steeper than 10 are handled as constant latitude: the result moves r along
        // longitude from the end, on the side facing away from the start.
        if (Math.abs((y - y2) / (x - x2)) > 10) {
            double y3 = y2 + r;
            double test = (x2 - x2) * (x2 - x) + (y3 - y2) * (y2 - y);
            if (!(test > 0.)) {
                y3 = y2 - r;
            }
            p.latitude = x2;
            p.longitude = y3;
            return p;
        }
        double k = (y2 - y) / (x2 - x);
        // Intercept of the line y = kx + b through start and end; putting in x gives k*x + b = y,
        // as required.
        double b = (x * y2 - x2 * y) / (x - x2);
        double a = 1 + k * k;
        double yk =
                Math.sqrt((x1 - x2) * (x1 - x2) + (y1 - y2) * (y1 - y2));
        // Substituting the line into the circle of radius r around segmentEnd gives a*X^2 + b1*X +
        // c1 = 0.
        double b1 = 2 * k * (b - y2) - 2 * x2;
        double c1 = x2 * x2 + (b - y2) * (b - y2) - yk * yk;
        if (b1 * b1 - 4 * a * c1 < 0) {
            p.latitude = Double.MAX_VALUE;
            p.longitude = Double.MAX_VALUE;
            return p;
        }
        double xk1 = (-1 * b1 + Math.sqrt(b1 * b1 - 4 * a * c1)) / (2 * a);
        double yk1 = k * xk1 + b;
        double xk2 = (-1 * b1 - Math.sqrt(b1 * b1 - 4 * a * c1)) / (2 * a);
        double yk2 = k * xk2 + b;
        double test = (xk1 - x2) * (x2 - x) + (yk1 - y2) * (y2 - y);
        // Keeps the root beyond segmentEnd. For start (0,0), end (1,1) and current (1,2): r = 1, k
        // = 1, b = 0, a = 2, b1 = -4, c1 = 1, so xk1 is about 1.707. The test is positive, giving
        // (1.707, 1.707), one unit past the end.
        if (test > 0.0) {
            p.latitude = xk1;
            p.longitude = yk1;
        } else {
            p.latitude = xk2;
            p.longitude = yk2;
        }
        return p;
    }

    /**
     * Like projectOnSegment, but the circle is centred on segmentStart with the walker's distance
     * from it, and the root chosen lies in the start-to-end direction; near-vertical starts at
     * slope 200.
     */
    private GeoPoint projectOnSegmentWide(GeoPoint currentPoint,
                                          GeoPoint segmentStart,
                                          GeoPoint segmentEnd) {
        GeoPoint p = new GeoPoint();
        double x = segmentStart.latitude;
        double y = segmentStart.longitude;
        double x2 = segmentEnd.latitude;
        double y2 = segmentEnd.longitude;
        double x1 = currentPoint.latitude;
        double y1 = currentPoint.longitude;
        double r = Math.sqrt((x1 - x) * (x1 - x) + (y1 - y) * (y1 - y));
        if (Math.abs((y - y2) / (x - x2)) > 200) {
            double y3 = y + r;
            double test = (x - x) * (x2 - x) + (y3 - y) * (y2 - y);
            if (!(test > 0.)) {
                y3 = y - r;
            }
            p.latitude = x;
            p.longitude = y3;
            return p;
        }
        double k = (y2 - y) / (x2 - x);
        double b = (x * y2 - x2 * y) / (x - x2);
        double a = 1 + k * k;
        double b1 = 2 * k * (b - y) - 2 * x;
        double c1 = x * x + (b - y) * (b - y) - r * r;
        if (b1 * b1 - 4 * a * c1 < 0) {
            p.latitude = Double.MAX_VALUE;
            p.longitude = Double.MAX_VALUE;
            return p;
        }
        double xk1 = (-1 * b1 + Math.sqrt(b1 * b1 - 4 * a * c1)) / (2 * a);
        double yk1 = k * xk1 + b;
        double xk2 = (-1 * b1 - Math.sqrt(b1 * b1 - 4 * a * c1)) / (2 * a);
        double yk2 = k * xk2 + b;
        // For start (0,0), end (2,2) and current (1,0): r = 1, a = 2, b1 = 0, c1 = -1, so xk1 is
        // about 0.707. The test is positive, which puts the result one unit from the start toward
        // the end.
        double test = (xk1 - x) * (x2 - x) + (yk1 - y) * (y2 - y);
        if (test > 0.0) {
            p.latitude = xk1;
            p.longitude = yk1;
        } else {
            p.latitude = xk2;
            p.longitude = yk2;
        }
        return p;
    }

    /**
     * Tests whether a state's raw position projects within the edge of the route's first point,
     * its last point, or any of its own segments; a node-snap state with hasLoop passes even when
     * none match.
     */
    private boolean crossesPath(PathState state, ArrayList<GeoPoint> p) {
        GeoPoint testPoint = new GeoPoint();
        testPoint.latitude = state.rawLatitude;
        testPoint.longitude = state.rawLongitude;
        GeoPoint foot;
        if (p.size() < 2) {
            return false;
        } else {
            GeoPoint head = p.get(0);
            GeoPoint tail = p.get(p.size() - 1);
            // A MAX_VALUE index means the point carries no edge, so its edge is not tested.
            if (head.startIndex != Integer.MAX_VALUE &&
                    head.endIndex != Integer.MAX_VALUE) {
                GeoPoint a1 = floorPoints.get(currentFloor)
                        .get(head.startIndex);
                GeoPoint b1 = floorPoints.get(currentFloor)
                        .get(head.endIndex);
                foot = projectOnLine(testPoint, a1, b1);
                boolean passed = isWithinSegment(foot, a1, b1);
                if (passed) {
                    return true;
                }
            }
            if (tail.startIndex != Integer.MAX_VALUE &&
                    tail.endIndex != Integer.MAX_VALUE) {
                GeoPoint a1 = floorPoints.get(currentFloor)
                        .get(tail.startIndex);
                GeoPoint b1 = floorPoints.get(currentFloor)
                        .get(tail.endIndex);
                foot = projectOnLine(testPoint, a1, b1);
                boolean passed = isWithinSegment(foot, a1, b1);
                if (passed) {
                    return true;
                }
            }
            for (int i = 0; i < p.size() - 1; i++) {
                GeoPoint a1 = p.get(i);
                GeoPoint b1 = p.get(i + 1);
                foot = projectOnLine(testPoint, a1, b1);
                boolean passed = isWithinSegment(foot, a1, b1);
                if (passed) {
                    return true;
                }
            }
            return state.hasLoop;
        }
    }

    /**
     * Mirrors crossesPath but returns the perpendicular distance of the first match, or the
     * distance to the snapped point for hasLoop states; it gives MAX_VALUE when nothing matches.
     */
    private double distanceToPath(PathState ps, ArrayList<GeoPoint> p) {
        GeoPoint testPoint = new GeoPoint();
        testPoint.latitude = ps.rawLatitude;
        testPoint.longitude = ps.rawLongitude;
        GeoPoint foot;
        if (p.size() < 2) {
            return Double.MAX_VALUE;
        } else {
            GeoPoint head = p.get(0);
            GeoPoint tail = p.get(p.size() - 1);
            if (head.startIndex != Integer.MAX_VALUE &&
                    head.endIndex != Integer.MAX_VALUE) {
                GeoPoint a1 = floorPoints.get(currentFloor)
                        .get(head.startIndex);
                GeoPoint b1 = floorPoints.get(currentFloor)
                        .get(head.endIndex);
                foot = projectOnLine(testPoint, a1, b1);
                boolean passed = isWithinSegment(foot, a1, b1);
                if (passed) {
                    return testPoint.distanceTo(foot);
                }
            }
            if (tail.startIndex != Integer.MAX_VALUE &&
                    tail.endIndex != Integer.MAX_VALUE) {
                GeoPoint a1 = floorPoints.get(currentFloor)
                        .get(tail.startIndex);
                GeoPoint b1 = floorPoints.get(currentFloor)
                        .get(tail.endIndex);
                foot = projectOnLine(testPoint, a1, b1);
                boolean passed = isWithinSegment(foot, a1, b1);
                if (passed) {
                    return testPoint.distanceTo(foot);
                }
            }
            if (ps.hasLoop) {
                GeoPoint point = new GeoPoint();
                point.latitude = ps.snappedLatitude;
                point.longitude = ps.snappedLongitude;
                return testPoint.distanceTo(point);
            }
            // Among the route's own segments, keeps the smallest perpendicular distance that falls
            // within a segment.
            double dis = Double.MAX_VALUE;
            for (int i = 0; i < p.size() - 1; i++) {
                GeoPoint a1 = p.get(i);
                GeoPoint b1 = p.get(i + 1);
                foot = projectOnLine(testPoint, a1, b1);
                boolean passed = isWithinSegment(foot, a1, b1);
                if (passed) {
                    double d = testPoint.distanceTo(foot);
                    if (d < dis) {
                        dis = d;
                    }
                }
            }
            return dis;
        }
    }

    /**
     * Route score: distance from the fix to the route's end plus the distance of every queued
     * state, the oldest included, to the route; one unmatched state adds MAX_VALUE.
     */
    private double totalDistance(BDLocation location, ArrayList<GeoPoint> p) {
        GeoPoint currentPoint = new GeoPoint();
        GeoPoint tail = p.get(p.size() - 1);
        currentPoint.latitude = location.getLatitude();
        currentPoint.longitude = location.getLongitude();
        double dis1 = tail.distanceTo(currentPoint);
        Iterator<PathState> it = stateQueue.states.iterator();
        while (it.hasNext()) {
            PathState state = it.next();
            double dis2 = distanceToPath(state, p);
            dis1 += dis2;
        }
        return dis1;
    }

    /**
     * Sums the route's segments and adds the distance from p1 to both the first and the last route
     * point; searchPaths only compares the result with Float.MAX_VALUE.
     */
    private double routeLength(GeoPoint p1, GeoPoint p2,
                               ArrayList<GeoPoint> route) {
        double length = 0;
        for (int i = 0; i < route.size() - 1; i++) {
            GeoPoint a = route.get(i);
            GeoPoint b = route.get(i + 1);
            length += a.distanceTo(b);
        }
        length += p1.distanceTo(route.get(0));
        length += p1.distanceTo(route.get(route.size() - 1));
        return length;
    }

    /**
     * Reads the building file into the per-floor maps. A line containing "Floor" starts a new
     * floor section, and the other lines are comma-separated records whose first field gives the
     * type, 0 to 3.
     */
    private boolean loadIndoorFile(String filePath) {
        File file = new File(filePath);
        HashMap<Integer, GeoPoint> pts = null;
        HashMap<Integer, Vector<Integer>> segGraph = null;
        ArrayList<ArrayList<Integer>> closePaths = null;
        ArrayList<ArrayList<Integer>> pgs = null;
        FileReader fr = null;
        try {
            fr = new FileReader(file);
            BufferedReader br = new BufferedReader(fr);
            String tempString = null;
            String[] data = null;
            while ((tempString = br.readLine()) != null) {
                if (tempString.contains("Floor")) {
                    pts = new HashMap<Integer, GeoPoint>();
                    segGraph =
                            new HashMap<Integer, Vector<Integer>>();
                    closePaths =
                            new ArrayList<ArrayList<Integer>>();
                    pgs = new ArrayList<ArrayList<Integer>>();
                    // The text after the first colon is the floor key, so "Floor:3" is stored
                    // under "3" and must match the strings that getFloor returns. A line without a
                    // colon throws and fails the load.
                    String floorString = tempString.split(":")[1];
                    floorPoints.put(floorString, pts);
                    floorGraphs.put(floorString, segGraph);
                    closedPaths.put(floorString, closePaths);
                    polygons.put(floorString, pgs);
                    continue;
                }
                data = tempString.split(",");
                // Point record: field 2 is the index, field 3 the longitude and field 4 the
                // latitude. For "0,x,5,116.3,40.0", point 5 gets latitude 40.0 and longitude
                // 116.3. Records before any Floor line fail because pts is still null.
                if (data[0].equals("0")) {
                    int index = Integer.valueOf(data[2]);
                    GeoPoint p = new GeoPoint();
                    p.latitude = Double.valueOf(data[4]);
                    p.longitude = Double.valueOf(data[3]);
                    p.floor = index;
                    pts.put(index, p);
                }
                // Edge record: each later field "a-b" adds an undirected edge to both adjacency
                // lists, skipping duplicates and keeping them sorted. "1,1-2,2-3" gives 1:[2],
                // 2:[1,3] and 3:[2].
                if (data[0].equals("1")) {
                    for (int i = 1; i < data.length; i++) {
                        String[] currentEdge = data[i].split("-");
                        String specString = "";
                        if (!segGraph.keySet().contains(Integer.valueOf(currentEdge[0]))) {
                            Vector<Integer> importantValues = new Vector<Integer>();
                            int impKey = Integer.valueOf(currentEdge[0]);
                            specString = currentEdge[1];
                            importantValues.add(Integer.valueOf(specString));
                            segGraph.put(impKey, importantValues);
                        } else {
                            Vector<Integer> neighbours = segGraph.get(Integer.valueOf(currentEdge[0]));
                            specString = currentEdge[1];
                            if (!neighbours.contains(Integer.valueOf(specString))) {
                                neighbours.add(Integer.valueOf(specString));
                                Collections.sort(neighbours);
                            }
                        }
                        if (!segGraph.keySet().contains(Integer.valueOf(currentEdge[1]))) {
                            Vector<Integer> importantValues = new Vector<Integer>();
                            int impKey = Integer.valueOf(currentEdge[1]);
                            specString = currentEdge[0];
                            importantValues.add(Integer.valueOf(specString));
                            segGraph.put(impKey, importantValues);
                        } else {
                            Vector<Integer> neighbours = segGraph.get(Integer.valueOf(currentEdge[1]));
                            specString = currentEdge[0];
                            if (!neighbours.contains(Integer.valueOf(specString))) {
                                neighbours.add(Integer.valueOf(specString));
                                Collections.sort(neighbours);
                            }
                        }
                    }
                }
                // Ring record: field 1 holds the point indices joined by "-", in order around the
                // ring.
                if (data[0].equals("2")) {
                    String[] currentEdge = data[1].split("-");
                    ArrayList<Integer> path = new ArrayList<Integer>();
                    for (int i = 0; i < currentEdge.length; i++) {
                        path.add(Integer.valueOf(currentEdge[i]));
                    }
                    closePaths.add(path);
                }
                // Area record, in the same format as a ring.
                if (data[0].equals("3")) {
                    String[] currentEdge = data[1].split("-");
                    ArrayList<Integer> path = new ArrayList<Integer>();
                    for (int i = 0; i < currentEdge.length; i++) {
                        path.add(Integer.valueOf(currentEdge[i]));
                    }
                    pgs.add(path);
                }
            }
            br.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            if (fr != null) {
                try {
                    fr.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        pts = floorPoints.get(currentFloor);
        segGraph = floorGraphs.get(currentFloor);
        return true;
    }

    /**
     * Public entry point. A true result means the location was handled, and any "wf" or "dr" label
     * still left is changed to "wf2" or "dr2" so the caller can tell. An exception from the
     * matching is printed and reported as false.
     */
    public boolean onLocation(BDLocation location) {
        try {
            boolean processed = processLocation(location);
            if (processed) {
                if (location.getNetworkLocationType().equals("wf")) {
                    location.setNetworkLocationType("wf2");
                }
                if (location.getNetworkLocationType().equals("dr")) {
                    location.setNetworkLocationType("dr2");
                }
            }
            return processed;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Only raises the flag; the file is read on the next location passed to onLocation.
     */
    void requestLoad() {
        loadRequested = true;
    }

    /**
     * Treats the point as inside a ring when the angles it subtends between consecutive vertices,
     * closing edge included, add up to 360 degrees within 0.1. Seen from the centre of a square,
     * four 90 degree angles give 360, while a point outside sees less. Since angleBetween gives
     * unsigned angles, the test suits rings the point can see all around.
     */
    boolean isInsideRing(BDLocation location) {
        ArrayList<Integer> consecutivePoints;
        ArrayList<ArrayList<Integer>> rings =
                closedPaths.get(currentFloor);
        ArrayList<ArrayList<Integer>> areas = polygons.get(currentFloor);
        GeoPoint currentPoint = new GeoPoint();
        double angle;
        currentPoint.latitude = location.getLatitude();
        currentPoint.longitude = location.getLongitude();
        boolean inside = false;
        for (int itRing = 0; rings != null && itRing < rings.size();
             itRing++) {
            angle = 0;
            consecutivePoints = rings.get(itRing);
            for (int ipt = 0; ipt < consecutivePoints.size() - 1;
                 ipt++) {
                angle += angleBetween(
                        currentPoint,
                        floorPoints.get(currentFloor)
                                .get(consecutivePoints.get
                                        (ipt)
                                ),
                        floorPoints.get(currentFloor)
                                .get(consecutivePoints.get
                                        (ipt +
                                                1))
                );
            }
            // Adds the closing pair from the first vertex to the last, so the ring does not need
            // to repeat its first index.
            angle +=
                    angleBetween(
                            currentPoint,
                            floorPoints.get(currentFloor)
                                    .get(consecutivePoints.get
                                            (0)),
                            floorPoints.get(currentFloor).get(
                                    consecutivePoints.get
                                            (consecutivePoints.size
                                                    () - 1)));
            // The angles are in radians; compares their sum in degrees.
            if (Math.abs(Math.toDegrees(angle) - 360) < 0.1) {
                inside = true;
                break;
            }
        }
        if (!inside) {
            for (int itRing = 0; areas != null && itRing < areas.size();
                 itRing++) {
                angle = 0;
                consecutivePoints = areas.get(itRing);
                for (int ipt = 0; ipt < consecutivePoints.size() - 1;
                     ipt++) {
                    angle += angleBetween(
                            currentPoint,
                            floorPoints.get(currentFloor)
                                    .get(consecutivePoints.get
                                            (ipt)
                                    ),
                            floorPoints.get(currentFloor)
                                    .get(consecutivePoints.get
                                            (ipt +
                                                    1))
                    );
                }
                angle +=
                        angleBetween(
                                currentPoint,
                                floorPoints.get(currentFloor)
                                        .get(consecutivePoints.get
                                                (0)),
                                floorPoints.get(currentFloor).get(
                                        consecutivePoints.get
                                                (consecutivePoints.size
                                                        () - 1)));
                // A point on a vertex makes the angle undefined, so this comparison fails and that
                // area does not count.
                if (Math.abs(Math.toDegrees(angle) - 360) < 0.1) {
                    inside = true;
                    break;
                }
            }
        }
        return inside;
    }

    /**
     * Search tree node for searchPaths; the parent chain rebuilds the path, and depth counts edges
     * from the root.
     */
    private static class SearchNode {
        private final SearchNode parent;
        private final int pointIndex;
        private final int depth;

        private SearchNode(SearchNode parent, int pointIndex, int depth) {
            this.parent = parent;
            this.pointIndex = pointIndex;
            this.depth = depth;
        }
    }

    /**
     * State of one Wi-Fi fix: the raw and snapped positions, the segment that dead reckoning
     * follows, and the candidate edges. onSegment marks a segment taken from route matching, and
     * hasLoop marks a node snap; both change how later points are projected and scored.
     */
    private static class PathState {
        private double rawLongitude;
        private double rawLatitude;
        private double snappedLongitude;
        private double snappedLatitude;
        private GeoPoint segmentStart;
        private GeoPoint segmentEnd;
        private HashMap<String, PathCandidate> candidates;
        private boolean onSegment;
        private boolean hasLoop;

        private PathState(double rawLongitude, double rawLatitude) {
            this.candidates = null;
            this.onSegment = false;
            this.hasLoop = false;
            this.rawLongitude = rawLongitude;
            this.rawLatitude = rawLatitude;
        }

        private HashMap<String, PathCandidate> getCandidates() {
            return candidates;
        }

        private void setCandidates(HashMap<String, PathCandidate> candidates) {
            this.candidates = candidates;
        }
    }

    /**
     * First-in, first-out window of at most three states; push evicts the oldest when full, and
     * isFull is true only at exactly three.
     */
    private static class StateQueue {
        private final int STATE_NUMBER = 3;
        private final ArrayDeque<PathState> states = new ArrayDeque<PathState>();

        /**
         * Used by findCandidates before its own push so the window stays at three.
         */
        private void dropOldest() {
            if (states.size() > 0) {
                states.removeFirst();
            }
        }

        private void push(PathState state) {
            if (states.size() >= STATE_NUMBER) {
                states.removeFirst();
            }
            states.addLast(state);
        }

        private void clear() {
            states.clear();
        }

        private boolean isFull() {
            return states.size() == STATE_NUMBER;
        }

        private int size() {
            return states.size();
        }
    }
}
