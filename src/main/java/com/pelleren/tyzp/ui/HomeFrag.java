/*
 * Shows the signed-in account's own diaries, optionally filtered by a type chosen from a drop-down
 * popup, with a date badge, a status mark and the first image for each. onResume resets the filter
 * to 全部 and calls getData and getTypes. getData clears and refills the shared diaries list from a
 * Bmob query, and getTypes fills the types list that the popup reads. A tap opens UpdateDialyAct
 * with the diary, and a long press asks for confirmation, deletes the diary and reloads with the
 * current filter. The header icons open the search, calendar and publish screens.
 */
package com.pelleren.tyzp.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.FindListener;
import cn.bmob.v3.listener.UpdateListener;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lieweisi.loadinglib.LoadingDialog;
import com.lieweisi.loadinglib.LoadingUtil;
import com.pelleren.tyzp.R;
import com.pelleren.tyzp.base.BaseFragment;
import com.pelleren.tyzp.bean.Diary;
import com.pelleren.tyzp.bean.Type;
import com.pelleren.tyzp.utils.SimpleAdapter;
import com.zyyoona7.popup.EasyPopup;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeFrag extends BaseFragment
{

	@BindView(R.id.recyclerView)
	RecyclerView   recyclerView;
	@BindView(R.id.no_data)
	LinearLayout   no_data;
	@BindView(R.id.tv_title)
	TextView       tvTitle;
	@BindView(R.id.rl_top)
	RelativeLayout rl_top;
	private SimpleAdapter<Diary>adapter;
	private LoadingDialog loading;
	/**
	 * Last filter picked in the popup; 全部 until a pick is made, and again after each resume.
	 */
	private String                      type = "全部";
	/**
	 * Shared with the adapter and refilled in place by getData, so click positions index straight
	 * into it.
	 */
	private List<Diary>                 diaries    = new ArrayList<>();
	/**
	 * Cleared and refilled by getTypes on each resume. The popup's adapter is built over this same
	 * list, and a popup row's position indexes into it.
	 */
	private List<Type>                  types      = new ArrayList<>();
	/**
	 * A new popup is built on every ll_down tap, and the listeners inside it dismiss the latest
	 * one.
	 */
	private EasyPopup mCirclePop;

	@Override
	public View initView(LayoutInflater inflater, ViewGroup container)
	{
		return inflater.inflate(R.layout.frg_home, container, false);
	}

	@Override
	public void initData()
	{
		super.initData();

		recyclerView.setLayoutManager(new LinearLayoutManager(mActivity));
		adapter = new SimpleAdapter<>(R.layout.item_diary, diaries, new SimpleAdapter.ConVert<Diary>()
		{
			@Override
			public void convert(BaseViewHolder helper, Diary diary)
			{
				// time is split on whitespace into a date part and a clock part. For a date part
				// of n characters, the last two give the day badge, and the first n-3 give the
				// other badge, dropping the day and the one character before it.
				String[] split = diary.time.split("\\s+");
				String date = split[0];
				String clock = split[1];
				helper.setText(R.id.tv_rq_day, date.substring(date.length()-2,date.length()));
				helper.setText(R.id.tv_rq_yue, date.substring(0,date.length()-3));
				helper.setText(R.id.tv_time, clock);
				helper.setText(R.id.tv_content, diary.content);
				ImageView iv = helper.getView(R.id.iv);
				ImageView iv_sh = helper.getView(R.id.iv_sh);
				// Status "1" shows the red mark, "3" the black one, and any other value hides the
				// mark, so a recycled row does not keep an old mark.
				if (diary.status.equals("1"))
				{
					iv_sh.setVisibility(View.VISIBLE);
					iv_sh.setImageResource(R.drawable.sh_red);
				}else if (diary.status.equals("3"))
				{
					iv_sh.setVisibility(View.VISIBLE);
					iv_sh.setImageResource(R.drawable.sh_black);
				}else
				{
					iv_sh.setVisibility(View.GONE);
				}

				if (TextUtils.isEmpty(diary.img))
				{
					iv.setVisibility(View.GONE);
				}else
				{
					iv.setVisibility(View.VISIBLE);
					try
					{
						JSONArray jsonArray = new JSONArray(diary.img);
						// Only the first element's url is loaded, so a diary with several images
						// shows just one.
						JSONObject jsonObject = jsonArray.getJSONObject(0);
						String url = jsonObject.optString("url");
						Glide.with(mActivity).load(url).into(iv);
					} catch (JSONException e)
					{
						// On malformed JSON the image view stays visible but is not loaded here.
						e.printStackTrace();
					}
				}
			}
		});

		recyclerView.setAdapter(adapter);
		adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener()
		{
			@Override
			public void onItemClick(BaseQuickAdapter adapter, View view, int position)
			{
				Bundle bundle = new Bundle();
				// The whole Diary is passed as a Serializable extra, so the next screen gets a
				// copy of the row's object.
				bundle.putSerializable("bean",diaries.get(position));
				jumpAct(UpdateDialyAct.class,bundle);
			}
		});
		adapter.setOnItemLongClickListener(new BaseQuickAdapter.OnItemLongClickListener()
		{
			// Kept on the listener so the button callbacks can dismiss it. Each long press
			// replaces it with a new dialog.
			private AlertDialog alertDialog;

			@Override
			public boolean onItemLongClick(BaseQuickAdapter adapter, View view, final int position)
			{

				AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
				builder.setTitle("确定删除吗？");
				builder.setNegativeButton("取消", new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						alertDialog.dismiss();
					}
				});
				builder.setPositiveButton("确定", new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						alertDialog.dismiss();
						// position is captured when the long press happens and is read from
						// diaries only when the user confirms.
						del(diaries.get(position));
					}
				});
				alertDialog = builder.create();
				alertDialog.show();
				// true consumes the long press, so the row's click does not also open the entry.
				return true;
			}
		});
	}

	private void del(Diary diary)
	{
		diary.delete(new UpdateListener()
		{
			@Override
			public void done(BmobException e)
			{
				// One toast reports either outcome, and the list reloads in both cases.
				Toast.makeText(mActivity, e == null ? "删除成功" : "删除失败", Toast.LENGTH_LONG).show();
				// Uses the type field, so the reload keeps the filter that is currently shown.
				getData(type);
			}
		});
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// Every resume goes back to the unfiltered list, title included, and refetches types, so a
		// filter picked earlier is not reapplied.
		type = "全部";
		tvTitle.setText(type);
		getData(type);
		getTypes();
	}

	/**
	 * The parameter shadows the field of the same name; callers pass the field.
	 */
	private void getData(String type)
	{
		loading = LoadingUtil.show(loading, mActivity, LoadingUtil.TYPE_1);
		loading.setCancelable(false);
		diaries.clear();
		BmobQuery<Diary> bmobQuery = new BmobQuery<>();
		// Always limited to the signed-in account. A type condition is added for every value
		// except 全部, so 未分类 is matched as a literal type value.
		bmobQuery.addWhereEqualTo("account", userbean.account);
		if (!"全部".equals(type))
		{
			bmobQuery.addWhereEqualTo("type", type);
		}
		bmobQuery.findObjects(new FindListener<Diary>()
		{
			@Override
			public void done(List<Diary> list, BmobException e)
			{
				LoadingUtil.dismiss(loading);
				if (e != null)
				{
					Toast.makeText(mActivity, "加载失败", Toast.LENGTH_LONG).show();
				}
				if (list != null && list.size() > 0)
				{
					diaries.addAll(list);
					adapter.notifyDataSetChanged();
					no_data.setVisibility(View.GONE);
					recyclerView.setVisibility(View.VISIBLE);
				} else
				{
					no_data.setVisibility(View.VISIBLE);
					recyclerView.setVisibility(View.GONE);
				}
			}
		});
	}

	private void getTypes()
	{
		types.clear();
		BmobQuery<Type> bmobQuery = new BmobQuery<>();
		bmobQuery.addWhereEqualTo("account", userbean.account);
		bmobQuery.findObjects(new FindListener<Type>()
		{
			@Override
			public void done(List<Type> list, BmobException e)
			{
				// A failed query leaves types empty with no message, and the popup then lists no
				// types.
				if (list != null)
				{
					types.addAll(list);
				}
			}
		});
	}

	/**
	 * The API level 19 requirement matches the Gravity argument passed to showAsDropDown below.
	 */
	@OnClick({R.id.iv_rl, R.id.iv_search, R.id.iv_add, R.id.ll_down})
	@RequiresApi(api = Build.VERSION_CODES.KITKAT)
	public void onViewClicked(View view)
	{
		switch (view.getId())
		{
			case R.id.iv_search:
				jumpAct(SearchAct.class);
				break;
			case R.id.iv_rl:
				jumpAct(RiLiAct.class);
				break;
			case R.id.iv_add:
				jumpAct(PubAct.class);
				break;
			case R.id.ll_down:
				// The popup is 200 px wide and dims what lies behind it to 0.2 black.
				mCirclePop = new EasyPopup(mActivity).setWidth(200).setContentView(R.layout.layout_popu_type).setBackgroundDimEnable(true)
				                .setDimValue(0.2f).setDimColor(Color.BLACK).setFocusAndOutsideEnable(true).apply();
				SimpleAdapter<Type> typeSimpleAdapter = new SimpleAdapter<>(R.layout.item_type, types, new SimpleAdapter.ConVert<Type>()
				{
					@Override
					public void convert(BaseViewHolder helper, Type type)
					{
						helper.setText(R.id.tv, type.name);
					}
				});
				RecyclerView recycler_type = mCirclePop.findViewById(R.id.recycler_type);
				TextView tv_add = mCirclePop.findViewById(R.id.tv_add);
				TextView tv_all = mCirclePop.findViewById(R.id.tv_all);
				TextView tv_notype = mCirclePop.findViewById(R.id.tv_notype);
				tv_add.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						jumpAct(MangerTypeAct.class);
						// The popup is dismissed after the jump starts. The types list refreshes
						// on the next onResume.
						mCirclePop.dismiss();
					}
				});
				tv_all.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						type = "全部";
						mCirclePop.dismiss();
						tvTitle.setText(type);
						getData(type);
					}
				});
				tv_notype.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						type = "未分类";
						mCirclePop.dismiss();
						tvTitle.setText(type);
						getData(type);
					}
				});
				recycler_type.setLayoutManager(new LinearLayoutManager(mActivity));
				recycler_type.setAdapter(typeSimpleAdapter);
				typeSimpleAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener()
				{
					@Override
					public void onItemClick(BaseQuickAdapter adapter, View view, int position)
					{
						// Picking a type stores its name as the filter, shows it in the title and
						// reloads the list with it.
						type = types.get(position).name;
						tvTitle.setText(type);
						mCirclePop.dismiss();
						getData(type);
					}
				});

				// 在指定位置显示PopupWindow
				mCirclePop.showAsDropDown(tvTitle, 0, 40, Gravity.CENTER_HORIZONTAL);
				break;
		}
	}
}
