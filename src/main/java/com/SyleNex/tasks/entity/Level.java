package com.SyleNex.tasks.entity;

/**
 * One level (day) of a course: its number, title and tasks, and whether it is locked.
 */
public class Level {

    private final int levelNumber;
    private final String title;
    private final Task[] tasks;
    private final boolean locked;
    private final boolean notDownloaded;

    public Level(int levelNumber, String title, Task[] tasks, boolean locked, boolean notDownloaded) {
        this.levelNumber = levelNumber;
        this.title = title;
        this.tasks = tasks;
        this.locked = locked;
        this.notDownloaded = notDownloaded;
    }

    public int getLevelNumber() {
        return levelNumber;
    }

    public String getTitle() {
        return title;
    }

    public Task[] getTasks() {
        return tasks;
    }

    public boolean isLocked() {
        return locked;
    }
}
