/*
 * Four callbacks that DynamicMainListAdapter fires from its comment, like, delete and reply taps,
 * each with share or comment ids and the row position.
 */
package com.renralin.adapter;

public interface CommentListener {
    public void addComment(String shareid,int position);
    public void zanDynamicOne(String shareid,int position,int isUp);
    public void delComment(String Comment_id,String ShareID,int position);
    public void replyComment(String ShareID,String Comment_id,String Suserid,String Ruserid,String rname,int position);
}
