/*
 * Lists diaries whose status is "2", newest time first, showing each with its author's name and
 * avatar, text, type, count and an image grid parsed from JSON. getData clears the shared diaries
 * list and refills it from a Bmob query on initData and on every hidden-state change. Each row
 * binding starts its own user lookup through getuserinfo, whose answer may arrive after the row
 * has been reused. Tapping the count runs zan, which toggles a Zan record for the signed-in
 * account and this diary, moves zan_num by one, saves the diary and reloads the whole list.
 * Tapping the author opens PersonListAct with the diary's account.
 */
package com.pelleren.tyzp.ui;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import butterknife.BindView;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.FindListener;
import cn.bmob.v3.listener.SaveListener;
import cn.bmob.v3.listener.UpdateListener;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lieweisi.loadinglib.LoadingDialog;
import com.lieweisi.loadinglib.LoadingUtil;
import com.pelleren.tyzp.R;
import com.pelleren.tyzp.base.BaseFragment;
import com.pelleren.tyzp.bean.Diary;
import com.pelleren.tyzp.bean.User;
import com.pelleren.tyzp.bean.Zan;
import com.pelleren.tyzp.utils.SimpleAdapter;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GuangChangFrag extends BaseFragment
{
	@BindView(R.id.recyclerView)
	RecyclerView   recyclerView;
	@BindView(R.id.no_data)
	LinearLayout   no_data;
	/**
	 * The adapter is built over this same list, so getData clears and refills it in place instead
	 * of assigning a new list.
	 */
	private List<Diary>       diaries    = new ArrayList<>();
	private SimpleAdapter<Diary>adapter;
	/**
	 * Passed back into LoadingUtil.show on every load, and dismissed in the query callback.
	 */
	private LoadingDialog loading;

	@Override
	public View initView(LayoutInflater inflater, ViewGroup container)
	{
		return inflater.inflate(R.layout.frg_gc, container, false);
	}

	@Override
	public void initData()
	{
		super.initData();

		recyclerView.setLayoutManager(new LinearLayoutManager(mActivity));
		adapter = new SimpleAdapter<>(R.layout.item_gc, diaries, new SimpleAdapter.ConVert<Diary>()
		{
			@Override
			public void convert(BaseViewHolder helper, final Diary diary)
			{
				getuserinfo(helper, diary);

				helper.setText(R.id.tv_content, diary.content);
				helper.setText(R.id.tv_type, diary.type);
				// The empty-string prefix turns the count into a string, so it is shown as text.
				helper.setText(R.id.tv_zan_num, "" + diary.zan_num);

				// Listeners are set again on each bind, replacing those of the recycled view, so a
				// tap acts on the diary now bound to the row.
				helper.getView(R.id.tv_zan_num).setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						zan(diary);
					}
				});
				helper.getView(R.id.ll_user).setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						Bundle bundle = new Bundle();
						bundle.putString("account", diary.account);
						jumpAct(PersonListAct.class, bundle);
					}
				});
				RecyclerView recycler_img = helper.getView(R.id.recycler_img);
				// Images are laid out three to a row.
				recycler_img.setLayoutManager(new GridLayoutManager(mActivity, 3));
				// img holds a JSON array of objects with a "url" key; when it is null, empty or
				// malformed, the grid is left without an adapter, so a recycled row drops its images.
				recycler_img.setAdapter(null);
				if (!TextUtils.isEmpty(diary.img))
				{
					try
					{
						List<String> imgs = new ArrayList<>();
						JSONArray jsonArray = new JSONArray(diary.img);
						for (int i = 0; i < jsonArray.length(); i++)
						{
							JSONObject jsonObject = jsonArray.getJSONObject(i);
							String url = jsonObject.optString("url");
							imgs.add(url);
						}
						recycler_img.setAdapter(new SimpleAdapter<>(R.layout.item_img, imgs, new SimpleAdapter.ConVert<String>()
						{
							@Override
							public void convert(final BaseViewHolder helper, String imgUrl)
							{
								ImageView view = helper.getView(R.id.iv);
								Glide.with(mActivity).load(imgUrl).into(view);
								// item_img carries a delete icon, which this read-only grid hides.
								helper.getView(R.id.iv_del).setVisibility(View.GONE);
							}
						}));
					} catch (JSONException e)
					{
						// Malformed JSON leaves the grid without an adapter, but the row's text is
						// still bound.
						e.printStackTrace();
					}
				}
			}
		});
		recyclerView.setAdapter(adapter);
		getData();
	}

	@Override
	public void onHiddenChanged(boolean hidden)
	{
		super.onHiddenChanged(hidden);
		// Runs on both hiding and showing, since the flag is not checked, so every switch triggers
		// a full reload.
		getData();
	}

	//获取发表的人的信息
	private void getuserinfo(final BaseViewHolder helper, final Diary diary)
	{
		// A recycled row first shows this diary's account and the default avatar, and is tagged
		// with the diary that the answer belongs to.
		helper.itemView.setTag(diary);
		helper.setText(R.id.tv_nick, diary.account);
		ImageView avatar = helper.getView(R.id.userimg);
		Glide.clear(avatar);
		avatar.setImageResource(R.mipmap.bnv_my_n);
		BmobQuery<User> bmobQuery = new BmobQuery<>();
		bmobQuery.addWhereEqualTo("account", diary.account);
		bmobQuery.findObjects(new FindListener<User>()
		{
			@Override
			public void done(List<User> list, BmobException e)
			{
				// A failed lookup, or a row since bound to another diary, is left as it is.
				if (list == null || helper.itemView.getTag() != diary)
				{
					return;
				}
				Log.e("COUNT", list.size() + "---");
				// Only the first matching user is used; with no match, the account and the default
				// avatar stay.
				if (list.size() > 0)
				{
					User user = list.get(0);
					if (TextUtils.isEmpty(user.nick_name))
					{
						helper.setText(R.id.tv_nick, user.account);
					} else
					{
						helper.setText(R.id.tv_nick, user.nick_name);
					}
					CircleImageView view = helper.getView(R.id.userimg);
					if (user.imgFile != null)
					{
						Glide.with(mActivity).load(user.imgFile.getUrl()).into(view);
					}

				}
			}
		});
	}

	private void getData()
	{
		// Not cancelable, so the dialog stays up until the query answers and the callback
		// dismisses it.
		loading = LoadingUtil.show(loading, mActivity, LoadingUtil.TYPE_1);
		loading.setCancelable(false);
		diaries.clear();
		BmobQuery<Diary> bmobQuery = new BmobQuery<>();
		// Only diaries with status "2" are fetched, and the leading minus in "-time" sorts them
		// newest first.
		bmobQuery.addWhereEqualTo("status", "2");
		bmobQuery.order("-time");
		bmobQuery.findObjects(new FindListener<Diary>()
		{
			@Override
			public void done(List<Diary> list, BmobException e)
			{
				LoadingUtil.dismiss(loading);
				if (e != null)
				{
					// After the error toast the code still runs the list check below, so a failure
					// also ends in the no-data view.
					Toast.makeText(mActivity, "加载失败", Toast.LENGTH_LONG).show();
				}
				// An empty or failed result swaps the list for the no-data view.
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

	/**
	 * Toggles the signed-in account's Zan record for this diary. It looks up records with the
	 * account and the diary's object id. If one is found, it is deleted and zan_num drops by one;
	 * if none is found, a new record is saved and zan_num rises by one. For example, a count of 4
	 * with a record present becomes 3. In both cases the new count is written with diary.update,
	 * and that callback reloads the list.
	 */
	private void zan(final Diary diary)
	{

		BmobQuery<Zan> bmobQuery = new BmobQuery<>();
		bmobQuery.addWhereEqualTo("account", userbean.account);
		bmobQuery.addWhereEqualTo("d_id", diary.getObjectId());
		bmobQuery.findObjects(new FindListener<Zan>()
		{
			@Override
			public void done(List<Zan> list, BmobException e)
			{
				if (e != null)
				{
					Toast.makeText(mActivity, "点赞失败", Toast.LENGTH_LONG).show();
					return;
				}
				if (list.size() > 0)
				{

					// Only the first matching record is deleted; any others with the same account
					// and d_id stay.
					Zan zan = list.get(0);
					zan.delete(new UpdateListener()
					{
						@Override
						public void done(BmobException e)
						{
							if (e != null)
							{
								Toast.makeText(mActivity, "取消失败", Toast.LENGTH_LONG).show();
								return;
							}
							Toast.makeText(mActivity, "取消成功", Toast.LENGTH_LONG).show();
							// The count changes only after the delete succeeded, so a failed
							// delete leaves it untouched.
							diary.zan_num = diary.zan_num - 1;
							diary.update(new UpdateListener()
							{
								@Override
								public void done(BmobException e)
								{
									// The list is refetched whether or not the update failed, so
									// the shown count follows what the next query returns.
									getData();
								}
							});
						}
					});
				} else
				{

					Zan zan = new Zan();
					zan.account = userbean.account;
					zan.d_id = diary.getObjectId();
					zan.save(new SaveListener<String>()
					{
						@Override
						public void done(String s, BmobException e)
						{
							if (e != null)
							{
								Toast.makeText(mActivity, "点赞失败", Toast.LENGTH_LONG).show();
								return;
							}
							Toast.makeText(mActivity, "点赞成功", Toast.LENGTH_LONG).show();
							// The count rises only once the new record is saved; a failed save
							// returns before this line.
							diary.zan_num = diary.zan_num + 1;
							diary.update(new UpdateListener()
							{
								@Override
								public void done(BmobException e)
								{
									getData();
								}
							});

						}
					});
				}
			}
		});
	}
}
