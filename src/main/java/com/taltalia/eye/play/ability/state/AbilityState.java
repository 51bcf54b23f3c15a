package com.taltalia.eye.play.ability.state;

/**
 * Read-only holder of an ability state with no setters, so values are fixed at construction.
 */
public class AbilityState {

    private int state;
    private int option1;
    private int option2;
    private int option3;
    private int option4;
    private boolean enabled;

    public AbilityState() {
    }

    public AbilityState(int state) {
        this.state = state;
    }

    /**
     * Fields a constructor does not set keep their defaults: options 0, enabled false.
     */
    public AbilityState(int state, int option1, int option2, int option3, int option4) {
        this.state = state;
        this.option1 = option1;
        this.option2 = option2;
        this.option3 = option3;
        this.option4 = option4;
    }

    public AbilityState(int state, boolean enabled) {
        this.state = state;
        this.enabled = enabled;
    }

    public int getState() {
        return state;
    }

    public int getOption1() {
        return option1;
    }

    public int getOption2() {
        return option2;
    }

    public int getOption3() {
        return option3;
    }

    public int getOption4() {
        return option4;
    }

    public boolean isEnabled() {
        return enabled;
    }

}
