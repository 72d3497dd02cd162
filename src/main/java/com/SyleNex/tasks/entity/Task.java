package com.SyleNex.tasks.entity;

/**
 * One task of a level: its type, title and icon, and whether it is done.
 */
public class Task {

    private final int taskType;
    private final int taskName;
    private final int taskIcon;
    private final boolean done;

    public Task(int taskType, int taskName, int taskIcon, boolean done) {
        this.taskType = taskType;
        this.taskName = taskName;
        this.taskIcon = taskIcon;
        this.done = done;
    }

    public int getTaskType() {
        return taskType;
    }

    /**
     * Returns the string resource of the task's title.
     */
    public int getTaskName() {
        return taskName;
    }
}
