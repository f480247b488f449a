package com.qualadex.android.model.transitions;

import java.util.List;

/**
 * The transition messages configuration (the transition_message_config product variable): one
 * {@link Transition} per profile date field and classifications.
 */
public class TransitionMessageConfig {

    public List<Transition> transitions;

    @Override
    public String toString() {
        return "TransitionMessageConfig{transitions=" + transitions + '}';
    }
}
