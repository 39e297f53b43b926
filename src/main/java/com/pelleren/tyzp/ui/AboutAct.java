/*
 * Shows a screen built from the act_about layout whose one action is the back icon, which closes
 * it with finish().
 */
package com.pelleren.tyzp.ui;

import butterknife.OnClick;

import com.pelleren.tyzp.R;
import com.pelleren.tyzp.base.BaseActivity;

public class AboutAct extends BaseActivity
{

	@Override
	public int intiLayout()
	{
		return R.layout.act_about;
	}

	@Override
	public void initView()
	{

	}

	@Override
	public void initData()
	{

	}

	@OnClick(R.id.iv_back)
	public void onViewClicked()
	{
		finish();
	}
}
