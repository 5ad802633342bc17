/*
 * Holds changeable display data for one running process: pid, labels, CPU usage text, memory, icon
 * and selection state, with public setters and public getters for most fields.
 */
package com.tortetro.mobilesdk.process;

import android.graphics.drawable.Drawable;

public final class TaskItem {
    private int pid;
    private String name;
    private String processName;
    private String cpuUsage;
    private long memory;
    private Drawable icon;
    private Boolean selected;

    private Boolean flagged;


    /**
     * Starts every field at an empty or zero value, so getters return non-null strings and Boolean
     * flags before any setter runs; icon stays null.
     */
    public TaskItem() {
        // 初始化变量(创建对象就会自动调用这个函数)
        processName = "";
        cpuUsage = "";
        memory = 0;
        selected = false;
        icon = null;

        pid = 0;

        name = "";
        flagged = false;


    }


    /**
     * The flagged, icon and pid getters are private, so those values can be set from outside but
     * read only within this class.
     */
    private Boolean getFlagged() {
        return this.flagged;
    }

    private void setFlagged(Boolean flagged) {
        this.flagged = flagged;
    }

    private Drawable getIcon() {
        return this.icon;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    private int getPid() {
        return this.pid;
    }

    public void setPid(int pid) {
        this.pid = pid;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getProcessName() {
        return this.processName;
    }

    public void setProcessName(String processName) {
        this.processName = processName;
    }

    public String getCpuUsage() {
        return this.cpuUsage;
    }

    public void setCpuUsage(String cpuUsage) {
        this.cpuUsage = cpuUsage;
    }

    public long getMemory() {
        return this.memory;
    }

    public void setMemory(long memory) {
        this.memory = memory;
    }

    public Boolean getSelected() {
        return this.selected;
    }

    public void setSelected(Boolean selected) {
        this.selected = selected;
    }

}
