/*
 * Collects client states in an EnumSet, either handed in whole or built up one state at a time.
 */
package layer.sdk.internal.events;

import java.util.EnumSet;

import layer.sdk.Layer;

/**
 * An event carrying a set of client states.
 */
public class StateEvent extends BaseEvent {
    /**
     * Null after the no-argument constructor until the first addClientState call, so
     * getStateEnumSets can return null.
     */
    private EnumSet<Layer.State> stateEnumSets;

    public StateEvent() {}

    /**
     * Keeps the caller's set itself, so addClientState later adds into that same set.
     */
    public StateEvent(EnumSet<Layer.State> stateEnumSets) {
        this.stateEnumSets = stateEnumSets;
    }

    public void addClientState(Layer.State state) {
        if (stateEnumSets == null) {
            stateEnumSets = EnumSet.noneOf(Layer.State.class);
        }
        stateEnumSets.add(state);
    }

    public EnumSet<Layer.State> getStateEnumSets() {
        return stateEnumSets;
    }

    @Override
    public String toString() {
        return "StateEvent < " +
                "stateEnumSets= " + stateEnumSets + " " +
                ">";
    }
}
