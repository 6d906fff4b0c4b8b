package com.quarevan.zhanetong.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quarevan.zhanetong.R;
import com.quarevan.zhanetong.utils.GlideLoadUtils;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * 评论列表 适配器:每行一条评论(cmt_content、nickname 或 username、lou、cmt_time,
 * 有 reply 时显示被回复的评论),"回复"按钮通过 callBackInterfaceForClick 交给界面处理
 */
public class CommentAdapter extends BaseAdapter {
	private List<HashMap<String, Object>> list;
	private Context context;
	private LayoutInflater inflater;
	private callBackInterfaceForClick callBack;

	public interface callBackInterfaceForClick {
		void click(int position, View view);
	}

	public CommentAdapter(Context context, List<HashMap<String, Object>> list, callBackInterfaceForClick callBack) {
		this.context = context;
		this.list = list;
		this.callBack = callBack;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.listitem_comment, null);
			holder = new ViewHolder();
			holder.img_head = (ImageView) convertView.findViewById(R.id.img_comment_head);
			holder.txt_name = (TextView) convertView.findViewById(R.id.txt_comment_name);
			holder.txt_lou = (TextView) convertView.findViewById(R.id.txt_comment_lou);
			holder.txt_time = (TextView) convertView.findViewById(R.id.txt_comment_time);
			holder.txt_content = (TextView) convertView.findViewById(R.id.txt_comment_content);
			holder.txt_reply_content = (TextView) convertView.findViewById(R.id.txt_reply_content);
			holder.txt_reply = (TextView) convertView.findViewById(R.id.txt_comment_reply);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		HashMap<String, Object> map = list.get(position);
		new GlideLoadUtils().glideLoad(context, "http://media.example/" + map.get("image"), holder.img_head,
				R.drawable.default_pic);
		String nickname = map.get("nickname").toString();
		holder.txt_name.setText("".equals(nickname) ? map.get("username").toString() : nickname);
		holder.txt_lou.setText(map.get("lou") + "楼");
		holder.txt_time.setText(map.get("cmt_time").toString());
		holder.txt_content.setText(map.get("cmt_content").toString());
		JSONObject reply = (JSONObject) map.get("reply");
		if (reply != null) {
			holder.txt_reply_content.setVisibility(View.VISIBLE);
			holder.txt_reply_content.setText("回复 " + reply.optString("original_name") + " ("
					+ reply.optString("original_time") + "): " + reply.optString("original_comment"));
		} else {
			holder.txt_reply_content.setVisibility(View.GONE);
		}
		holder.txt_reply.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				callBack.click(position, v);
			}
		});
		return convertView;
	}

	class ViewHolder {
		ImageView img_head;
		TextView txt_name, txt_lou, txt_time, txt_content, txt_reply_content, txt_reply;
	}
}
