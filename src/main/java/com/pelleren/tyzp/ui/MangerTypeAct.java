/*
 * Lets the signed-in user list, add and delete Type records stored through Bmob, filtered by the
 * account of userbean. getTypes is the single reload path: it empties the shared types list,
 * queries the server and refills the adapter. The add and delete callbacks both call it once the
 * server answers. A long press asks for confirmation before deleting that row, and the add button
 * opens a dialog whose text becomes a new record. The dialog field holds whichever dialog was
 * created last, and the buttons of each dialog dismiss through it.
 */
package com.pelleren.tyzp.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.FindListener;
import cn.bmob.v3.listener.SaveListener;
import cn.bmob.v3.listener.UpdateListener;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.pelleren.tyzp.R;
import com.pelleren.tyzp.base.BaseActivity;
import com.pelleren.tyzp.bean.Type;
import com.pelleren.tyzp.utils.SimpleAdapter;

import java.util.ArrayList;
import java.util.List;

public class MangerTypeAct extends BaseActivity {


    @BindView(R.id.recycler_type)
    RecyclerView recyclerType;
    /**
     * Backing list that the adapter draws from. Only getTypes fills it.
     */
    private List<Type> types = new ArrayList<>();
    private SimpleAdapter<Type> typeSimpleAdapter;
    private AlertDialog dialog;

    @Override
    public int intiLayout() {
        return R.layout.act_mangertype;
    }

    @Override
    public void initView() {
        recyclerType.setLayoutManager(new LinearLayoutManager(this));
        // Each row shows the record's name in the view with id tv.
        typeSimpleAdapter = new SimpleAdapter<>(R.layout.item_type1, types, new SimpleAdapter.ConVert<Type>() {
            @Override
            public void convert(BaseViewHolder helper, Type item) {
                helper.setText(R.id.tv, item.name);
            }
        });
        // Bound once here; the adapter library refuses a second bind.
        typeSimpleAdapter.bindToRecyclerView(recyclerType);
        typeSimpleAdapter.setOnItemLongClickListener(new BaseQuickAdapter.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(BaseQuickAdapter adapter, View view, final int position) {

                AlertDialog.Builder builder = new AlertDialog.Builder(MangerTypeAct.this);
                builder.setTitle("确定删除吗?");
                // The negative button carries the confirming label and performs the delete, while
                // the positive button only dismisses.
                builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // position is the adapter position captured at the long press and is read
                        // when the button is clicked.
                        delType(types.get(position));
                        dialog.dismiss();
                    }
                });
                builder.setPositiveButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                    }
                });
                dialog = builder.create();
                dialog.show();
                return false;
            }
        });

    }


    /**
     * Success reloads the list. Failure is told and the list stays as it is.
     */
    private void delType(Type type) {
        type.delete(new UpdateListener() {
            @Override
            public void done(BmobException e) {
                if (e == null) {
                    toast("删除成功");
                    getTypes();
                } else {
                    toast("删除失败");
                }

            }
        });

    }

    @Override
    public void initData() {
        // getTypes uses the adapter, so this relies on initView having created it first.
        getTypes();

    }

    private void getTypes() {
        // Cleared before the asynchronous query, and the adapter told, so the list stays empty
        // until the result arrives.
        types.clear();
        typeSimpleAdapter.notifyDataSetChanged();

        BmobQuery<Type> bmobQuery = new BmobQuery<>();
        // Only records whose account equals the current user's account are returned.
        bmobQuery.addWhereEqualTo("account", userbean.account);
        bmobQuery.findObjects(new FindListener<Type>() {
            @Override
            public void done(List<Type> list, BmobException e) {
                if (e != null) {
                    // On error the list stays as it was cleared above, so no rows are shown and
                    // the empty view is not set.
                    toast("加载失败");
                    return;
                }
                // An empty result shows the empty layout.
                if (list != null && list.size() > 0) {
                    types.addAll(list);
                    typeSimpleAdapter.notifyDataSetChanged();

                } else {
                    typeSimpleAdapter.setEmptyView(R.layout.lay_no_data);

                }
            }
        });


    }


    @OnClick({R.id.iv_back, R.id.tv_add})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_add:
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                View inflate = View.inflate(this, R.layout.dialog_addtype, null);

                final EditText et_content = inflate.findViewById(R.id.et_content);
                TextView tv_cancel = inflate.findViewById(R.id.tv_cancel);
                TextView tv_ok = inflate.findViewById(R.id.tv_ok);
                tv_cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Reads the field at click time. By then it holds this dialog, because the
                        // field is assigned before show.
                        dialog.dismiss();
                    }
                });
                tv_ok.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String name = et_content.getText().toString();
                        // TextUtils.isEmpty rejects only null or zero length, so a name made of
                        // spaces is saved. On rejection the dialog stays open for another try.
                        if (TextUtils.isEmpty(name)) {
                            toast("请输入");
                        } else {
                            addType(name);
                            dialog.dismiss();
                        }
                    }
                });

                builder.setView(inflate);
                dialog = builder.create();
                dialog.show();
                break;
        }
    }

    private void addType(String name) {
        Type type = new Type();
        // Ties the new record to the current account so that the filtered query in getTypes
        // returns it.
        type.account = userbean.account;
        type.name = name;
        type.save(new SaveListener<String>() {
            @Override
            public void done(String s, BmobException e) {
                if (e == null) {
                    toast("添加成功");
                } else {
                    toast("添加失败");
                }
                // Reloads whether or not the save succeeded.
                getTypes();

            }
        });

    }
}
