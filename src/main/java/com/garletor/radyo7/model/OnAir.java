/*
 * Holds three strings about a program on air: its name, the name of the person presenting it and
 * an image reference, each with a plain getter and setter.
 */
package com.garletor.radyo7.model;

public class OnAir {
    private String program_name;
    private String programmer_name;
    private String program_image;

    /**
     * All three fields stay null until set.
     */
    public OnAir() {
    }

    public String getProgram_name() {
        return program_name;
    }

    public void setProgram_name(String program_name) {
        this.program_name = program_name;
    }

    public String getProgrammer_name() {
        return programmer_name;
    }

    public void setProgrammer_name(String programmer_name) {
        this.programmer_name = programmer_name;
    }

    public String getProgram_image() {
        return program_image;
    }

    public void setProgram_image(String program_image) {
        this.program_image = program_image;
    }
}
