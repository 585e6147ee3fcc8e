package com.alvevex.lcx.Model;

/**
 * /api/group/user: the conversation with one user, a single object under dat (its _id is the gid).
 */
public class GroupModel {

    private int status;
    private String msg;
    private GroupMsgModel.DatBean dat;

    public int getStatus() {
        return status;
    }

    public String getMsg() {
        return msg;
    }

    public GroupMsgModel.DatBean getDat() {
        return dat;
    }
}
