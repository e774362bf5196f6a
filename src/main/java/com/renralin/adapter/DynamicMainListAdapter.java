/*
 * Lists a feed in which an is_type of 0 yields a header row with a message count. Any other value
 * yields a post row with text, calorie or coin info, time, like state, likers and comments. Rows
 * are inflated afresh on each getView call. Comment, like, delete and reply taps go to the
 * CommentListener with the row position, which the handlers recover from view ids set during
 * getView.
 */
package com.renralin.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralvevik.R;
import com.renralin.common.QingbiCommon;
import com.renralin.model.CommentModel;
import com.renralin.model.DynamicModel;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class DynamicMainListAdapter extends BaseAdapter {


    /**
     * The list itself is kept; getItem and every row handler read it at tap time.
     */
    private List<DynamicModel> mLists;
    private Context mContext;
    private CommentListener commentListener;
    private Boolean ispop=false;
    private LayoutInflater mLayoutInflater;
    private RelativeLayout mLayoutInflater2;

    public DynamicMainListAdapter(Context pContext,
                                List<DynamicModel> pLists)
    {
        mContext = pContext;
        mLists = pLists;
        mLayoutInflater =   LayoutInflater.from(mContext);
    }

    public Boolean getPopbl(){
      return ispop;
    }

    public void setBlpop(){
    }

    /**
     * Must be set before any row button is tapped, since the handlers call it directly.
     */
    public void setCommentListener(CommentListener listener){
        this.commentListener=listener;
    }

    @Override
    public int getCount() {
        // A null list shows as empty.
        return mLists != null ? mLists.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return mLists.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * convertView is ignored; each call inflates a new row, so no widgets or listeners carry over
     * between rows.
     */
    @Override
    public View getView(final int position, final View convertView, ViewGroup parent)
    {

        View view;
        // is_type is parsed from a string, so a non-numeric value throws here.
        int isType=Integer.valueOf(mLists.get(position).getIs_type());
        if(isType==0){
            view = mLayoutInflater.inflate(R.layout.list_dynamic_gomsgheader, null);
            Button btn_msg=(Button)view.findViewById(R.id.btn_msg);
            // The message count followed by the header caption.
            btn_msg.setText(mLists.get(position).getMsg_count()+"与我相关");
            return view;
        }

        {
            view = mLayoutInflater.inflate(R.layout.list_dynamic_item, null);
            final TextView  textv_content=(TextView) view.findViewById(R.id.textv_content);
            final TextView  textv_calory=(TextView) view.findViewById(R.id.textv_calory);
            final TextView  textv_date=(TextView) view.findViewById(R.id.textv_date);
            final TextView  textv_update=(TextView)view.findViewById(R.id.textv_update);


            String content=mLists.get(position).getContent();
            // The update badge shows only when the marker text appears after the first character
            // of the content.
            if(content.indexOf("更新了")>0){
                textv_update.setVisibility(View.VISIBLE);
            }

            textv_content.setText(content);

            String coininfo=mLists.get(position).getCoin_info();
            if(QingbiCommon.getCalorictype(mContext)==2){
                coininfo=mLists.get(position).getCalory_info();
            }
            // Commas become line breaks, so a,b prints on two lines.
            coininfo=coininfo.replaceAll(",","\n");
            textv_calory.setText(coininfo);

            // share_time is in epoch milliseconds and is shown in the device's time zone as
            // year-month-day hour:minute.
            long time=Long.parseLong(mLists.get(position).getShare_time());
            Date date=new Date(time);
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            textv_date.setText(sdf.format(date));

            //发表评论
            final ImageButton addbtn=(ImageButton)view.findViewById(R.id.imgbtn_comment);
            // The row position is kept as this button's id; its click handler and the delete and
            // reply handlers below all read it back to find the row.
            addbtn.setId(position);
            addbtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    commentListener.addComment(mLists.get(v.getId()).getShare_id(), v.getId());
                }
            });

            //点赞
            ImageButton zanbtn=(ImageButton)view.findViewById(R.id.imgbtn_zan);
            // An is_up of 1 shows the filled icon; the click passes the current value on so the
            // listener can decide the toggle.
            int isUp=Integer.valueOf(mLists.get(position).getIs_up());
            if(isUp==1){
                zanbtn.setImageResource(R.drawable.icon_zan_yes);
            }
            zanbtn.setId(position);
            zanbtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    commentListener.zanDynamicOne(mLists.get(v.getId()).getShare_id(), v.getId(),Integer.valueOf(mLists.get(v.getId()).getIs_up()));
                }
            });

            LinearLayout comment_linearlayout = (LinearLayout) view.findViewById(R.id.layout_comment);
            final TextView comment_linearlayout2 = (TextView) view.findViewById(R.id.layouy_comment2);
            LayoutInflater inflater =(LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            String ups=mLists.get(position).getUps();
            // A non-empty likers string adds a line above the comments.
            if(ups.length()>0){
                View upsView = inflater.inflate(R.layout.comment_zan_item, null);
                TextView commText = (TextView) upsView.findViewById(R.id.zan_textv);
                commText.setText(ups);
                comment_linearlayout.addView(upsView);
            }
            List<CommentModel> comments=mLists.get(position).getComments();
            // The comment block disappears only when there are no likers and no comments.
            if(comments.size()==0&&ups.length()==0){
                comment_linearlayout.setVisibility(View.GONE);
            }
            // The second comment element is hidden unless there are at least two comments.
            if(comments.size()<2){
                comment_linearlayout2.setVisibility(View.GONE);
            }
            for(int i=0;i< comments.size();i++){
                String commentcontent=comments.get(i).getContent();
                String username=comments.get(i).getRealname();
                String reply_username=comments.get(i).getReply_realname();
                String userid=comments.get(i).getUser_id();

                View commentView = inflater.inflate(R.layout.comment_item, null);
                TextView commText = (TextView) commentView.findViewById(R.id.comment_textv);
                commText.setId(position);
                Button delbtn=(Button)commentView.findViewById(R.id.del_btn);

                // A reply reads "name回复reply name:text", and a plain comment reads "name:text".
                if(reply_username.length()>0){
                    commText.setText(username+"回复"+reply_username+":"+commentcontent);
                }
                else {
                    commText.setText(username+":"+commentcontent);
                }

                // The current user's comments get a delete button, while others become tappable to
                // reply; both store the comment index i as the view id, so the third comment gets
                // id 2.
                if(userid.equals(QingbiCommon.getMyUserID(mContext))){
                    delbtn.setVisibility(View.VISIBLE);
                    delbtn.setId(i);
                    delbtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The row comes from the comment button's id and the comment from this
                            // button's id.
                            commentListener.delComment(mLists.get(addbtn.getId()).getComments().get(v.getId()).getComment_id(),
                                    mLists.get(addbtn.getId()).getShare_id(), addbtn.getId());
                        }
                    });
                }
                else {
                    delbtn.setVisibility(View.GONE);
                    commText.setId(i);
                    commText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            String commentid=mLists.get(addbtn.getId()).getComments().get(v.getId()).getComment_id();
                            String referid=mLists.get(addbtn.getId()).getShare_id();
                            // The reply goes from the current user to the comment's author.
                            String suserid=QingbiCommon.getMyUserID(mContext);
                            String ruserid=mLists.get(addbtn.getId()).getComments().get(v.getId()).getUser_id();
                            String rname=mLists.get(addbtn.getId()).getComments().get(v.getId()).getRealname();
                            commentListener.replyComment(referid, commentid,suserid,ruserid,rname, addbtn.getId());
                        }
                    });
                }

                comment_linearlayout.addView(commentView);
            }

        }

        return view;
    }



}
