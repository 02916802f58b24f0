/*
 * Represents a talk with a title, an author given both as userId and as an optional Users object,
 * a list of TalkPoint entries, a creation time, and child talks. The children list makes talks
 * nest into a tree of any depth, so code that walks them must descend through getChildren.
 */
package com.valdavio.littleant.modle;

import java.sql.Timestamp;
import java.util.List;

public class Talk {
    private long id;
    private String title;
    /**
     * userId and user both describe the author but are set separately, and nothing keeps them
     * equal.
     */
    private long userId;
    private Users user;
    private List<TalkPoint> points;
    private Timestamp createTime;
    /**
     * This list holds the same type as its owner, and each child can carry its own children.
     */
    private List<Talk> children;

    public long getId() {
        return id;
    }
    public String getTitle() {
        return title;
    }
    public List<TalkPoint> getPoints() {
        return points;
    }
    public Timestamp getCreateTime() {
        return createTime;
    }
    public Users getUser() {
        return user;
    }
    public void setId(long id) {
        this.id = id;
    }
    public void setTitle(String title) {
        this.title = title;
    }
    public void setPoints(List<TalkPoint> points) {
        this.points = points;
    }
    public void setCreateTime(Timestamp createTime) {
        this.createTime = createTime;
    }
    public void setUser(Users user) {
        this.user = user;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public List<Talk> getChildren() {
        return children;
    }

    public void setChildren(List<Talk> children) {
        this.children = children;
    }
}
