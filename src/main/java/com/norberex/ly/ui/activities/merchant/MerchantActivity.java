/*
 * Shows a merchant's detail page in an embedded WebView and adds native actions around it:
 * sharing, calling, opening the address on a map, paying, and toggling a saved-merchant mark. init
 * builds the WebView, records the first URL in pageUrls, and then fetches the full merchant
 * record, which supplies the URL when the launching intent did not. pageUrls is the shared
 * navigation stack: the URL interceptor pushes onto it, and both the WebView key listener and
 * onBackClick pop from it. Payment and the collect toggle require a logged-in User. The collect
 * state lives in data.userCollectionFlag, where -1 means not saved.
 */
package com.norberex.ly.ui.activities.merchant;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;

import cn.trinea.android.common.util.ToastUtils;

import com.just.library.AgentWeb;
import com.norberex.ly.R;
import com.norberex.ly.api.Apis;
import com.norberex.ly.api.BasicResult;
import com.norberex.ly.api.BasicResultHandlerObserver;
import com.norberex.ly.api.RetrofitUtil;
import com.norberex.ly.bean.Merchant;
import com.norberex.ly.bean.User;
import com.norberex.ly.ui.activities.user.LoginActivity;
import com.dalvanix.framework.context.BaseActivity;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.LinkedList;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_merchant_detail)
public class MerchantActivity extends BaseActivity
{

	/**
	 * Injected from the launching intent. Once loadMerchantDetail succeeds, the server copy
	 * replaces it entirely, so later clicks read the refreshed fields.
	 */
	@Extra
	Merchant data;

	private AgentWeb mAgentWeb;
	@ViewById
	FrameLayout mWebViewContainer;
	@ViewById
	View mShareButton;
	@ViewById
	View mCollectButton;
	@ViewById
	ImageView mCollectStateImageView;
	@ViewById
	View mBottomContainer;

	// 已在 WebView 中打开的页面地址，用于返回键回退
	private LinkedList<String> pageUrls = new LinkedList<>();

	/**
	 * Exposed to page scripts under the name ly. A page calls ly.map() to open the same map screen
	 * as the address row.
	 */
	private Object jsBridge = new Object()
	{
		/**
		 * 定位
		 */
		@JavascriptInterface
		public void map()
		{
			onAddressClick();
		}
	};

	@AfterViews
	public void init()
	{
		// A non-zero merchant type hides the share button and the bottom container.
		// loadMerchantDetail repeats this check on the fresh record.
		if (data.getMchType() != 0)
		{
			mShareButton.setVisibility(View.INVISIBLE);
			mBottomContainer.setVisibility(View.GONE);
		}

		mAgentWeb = AgentWeb.with(this)
				.setAgentWebParent(mWebViewContainer, new ViewGroup.LayoutParams(-1, -1))
				.useDefaultIndicator()
				.setIndicatorColor(getResources().getColor(R.color.general_blue))
				.setWebViewClient(new WebViewClient()
				{
					// Returning true for every URL stops the WebView from navigating on its own.
					// http(s) links are loaded explicitly and pushed onto pageUrls, and anything
					// else is treated as an app link.
					@Override
					public boolean shouldOverrideUrlLoading(WebView view, String url)
					{
						if (!url.startsWith("http") && !url.startsWith("https"))
						{
							// While exactly one page is recorded, non-web links are ignored.
							// Otherwise the URI is parsed as an intent.
							if (pageUrls.size() != 1)
							{
								try
								{
									Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
									// Adding the browsable category and clearing the component and
									// selector means the URI cannot name a specific target
									// activity. Only activities that accept browsable intents can
									// resolve it.
									intent.addCategory(Intent.CATEGORY_BROWSABLE);
									intent.setComponent(null);
									intent.setSelector(null);
									// The activity starts only when something resolves the intent,
									// so an unhandled scheme does nothing. Any exception from
									// parsing or launching is swallowed and the page stays where
									// it is.
									if (getPackageManager().resolveActivity(intent, 0) != null)
									{
										startActivity(intent);
									}
								} catch (Exception e)
								{
								}
							}
						}
						else
						{
							view.loadUrl(url);
							pageUrls.add(url);
						}

						return true;
					}
				})
				.addJavascriptInterface("ly", jsBridge)
				.createAgentWeb()
				.ready()
				.go(data.getDetailUrl());
		// go() has already been called with whatever URL came in, but only a non-empty one is
		// recorded. An empty start therefore leaves pageUrls empty until loadMerchantDetail pushes
		// the server URL.
		if (!TextUtils.isEmpty(data.getDetailUrl()))
		{
			pageUrls.add(data.getDetailUrl());
		}

		final WebView mWebView = mAgentWeb.getWebCreator().get();
		mWebView.setOnKeyListener(new View.OnKeyListener()
		{
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event)
			{
				// Back is handled on ACTION_DOWN only. With [A, B, C] recorded, C is dropped and B
				// reloaded, leaving [A, B]. With one page or none, false is returned, so the key
				// reaches the activity and onBackClick finishes it.
				if (event.getAction() == KeyEvent.ACTION_DOWN)
				{
					//如果返回键按下
					if (keyCode == KeyEvent.KEYCODE_BACK)
					{
						if (pageUrls.size() > 1)
						{
							pageUrls.removeLast();
							mWebView.loadUrl(pageUrls.getLast());
							return true;
						}
					}
				}
				return false;
			}
		});
		mAgentWeb.getJsInterfaceHolder().addJavaObject("ly", jsBridge);

		// Runs after the WebView is set up because its success path may load a URL into mAgentWeb
		// and push onto pageUrls.
		loadMerchantDetail();
	}

	/**
	 * Back closes the screen when at most one page is in pageUrls. With several pages recorded it
	 * unwinds them as the WebView key listener does: the last is dropped and the one before it
	 * reloaded.
	 */
	@Override
	public void onBackClick(View v)
	{
		if (pageUrls.size() <= 1)
		{
			MerchantActivity.this.finish();
		}
		else
		{
			pageUrls.removeLast();
			mAgentWeb.getWebCreator().get().loadUrl(pageUrls.getLast());
		}
	}

	@Override
	public void onBackPressed()
	{
		// System back goes through the same page-unwinding logic as the on-screen back button.
		onBackClick(null);
	}

	@Click(R.id.merchant_detail_share_button)
	public void onShareButtonClick()
	{
		// The thumbnail comes from the merchant picture, the title from its name, and the link
		// from the detail URL.
		UMImage thumb = new UMImage(this, data.pic);

		UMWeb web = new UMWeb(data.getDetailUrl());
		web.setThumb(thumb);
		web.setDescription("懒鱼精品");
		web.setTitle(data.name);

		// Only the two WEIXIN targets are offered. Each outcome callback shows a toast, and
		// onStart does nothing.
		new ShareAction(this).withMedia(web)
				.setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE)
				.setCallback(new UMShareListener()
				{
					@Override
					public void onStart(SHARE_MEDIA share_media)
					{

					}

					@Override
					public void onResult(SHARE_MEDIA share_media)
					{
						ToastUtils.show(
								MerchantActivity.this.getApplicationContext(), "分享成功!");
					}

					@Override
					public void onError(SHARE_MEDIA share_media, Throwable throwable)
					{
						ToastUtils.show(
								MerchantActivity.this.getApplicationContext(), "分享失败!");
					}

					@Override
					public void onCancel(SHARE_MEDIA share_media)
					{
						ToastUtils.show(
								MerchantActivity.this.getApplicationContext(), "你已取消分享!");
					}
				})
				.open();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		// Every result is also forwarded to the share API.
		UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * An empty number shows a toast. A comma-separated value such as "123,456" opens a list of the
	 * two numbers, and tapping index 1 dials "tel:456". A single number asks for confirmation
	 * first. ACTION_DIAL opens the dialer with the number filled in rather than placing the call.
	 */
	public void onPhoneButtonClick()
	{
		final String phone = data.phone;
		if (TextUtils.isEmpty(phone))
		{
			ToastUtils.show(getApplicationContext(), "这个商家没有留下联系电话!");
		} else if (phone.contains(","))
		{
			final String[] phones = phone.split(",");
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setItems(phones, new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int which)
				{
					// The 'which' argument contains the index position
					// of the selected item

					Intent intent = new Intent(Intent.ACTION_DIAL,
							Uri.parse(String.format("tel:%s", phones[which])));
					MerchantActivity.this.startActivity(intent);
				}
			});
			builder.show();
		} else
		{
			new AlertDialog.Builder(this)
					.setTitle("提示")
					.setMessage("是否要拨打该商户客服电话:" + phone)
					.setPositiveButton("拨打", new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							Intent intent = new Intent(Intent.ACTION_DIAL,
									Uri.parse(String.format("tel:%s", phone)));
							MerchantActivity.this.startActivity(intent);
						}
					})
					.setNegativeButton("取消", null)
					.show();
		}
	}

	@Click(R.id.merchant_detail_address_container)
	public void onAddressClick()
	{
		// The whole Merchant is passed as the data extra.
		Intent intent = new Intent(getApplicationContext(), MapForMerchantAddressActivity.class);
		intent.putExtra("data", data);
		startActivity(intent);
	}

	@Click(R.id.merchant_detail_go_to_pay)
	public void onGoToPayClick()
	{
		// Without a logged-in user, the only option offered is opening LoginActivity, and nothing
		// is retried after login.
		if (User.get() == null)
		{
			new AlertDialog.Builder(this)
					.setTitle("提示")
					.setMessage("你还没有登录，是否去登录?")
					.setPositiveButton("登录", new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
							startActivity(intent);
						}
					})
					.setNegativeButton("取消", null)
					.show();
		}
		else
		{
			// The pay screen receives the name, code, picture and balance-pay flag of the current,
			// possibly refreshed, record.
			MerchantPayActivity_.intent(this)
					.merchantName(data.name)
					.merchantCode(data.code)
					.merchantLogo(data.pic)
					.balancePayFlag(data.getBalancePayFlag())
					.start();
		}
	}

	@Click(R.id.merchant_detail_collect_container)
	public void onCollectChange()
	{
		if (User.get() == null)
		{
			new AlertDialog.Builder(this)
					.setTitle("提示")
					.setMessage("你还没有登录，是否去登录?")
					.setPositiveButton("登录", new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
							startActivity(intent);
						}
					})
					.setNegativeButton("取消", null)
					.show();
		}
		else
		{
			// The button stays disabled until the request's onComplete re-enables it, so repeated
			// taps do not start a second request while one is running.
			mCollectButton.setEnabled(false);
			// -1 means not saved. Any other value is the collection id that collect stored and
			// deleteCollect sends back.
			if (data.userCollectionFlag == -1)
			{
				collect();
			} else
			{
				deleteCollect();
			}
		}
	}

	private void collect()
	{
		Apis api = RetrofitUtil.createApi(Apis.class);
		Observable<BasicResult<Integer>> call = api.addMerchantToCollect(data.getCode());
		call.subscribeOn(Schedulers.io())
				.unsubscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new BasicResultHandlerObserver<BasicResult<Integer>>()
				{
					@Override
					public void onFailed(int type, Throwable e, BasicResult<Integer> value)
					{
						ToastUtils.show(getApplicationContext(), e.getMessage());
					}

					@Override
					public void onSuccess(BasicResult<Integer> value)
					{
						// The returned Integer becomes the flag, so the next tap passes it to
						// deleteCollect.
						MerchantActivity.this.data.userCollectionFlag = value.data;

						ToastUtils.show(getApplicationContext(), "收藏成功!");

						mCollectStateImageView.setImageResource(R.mipmap.icon_my_collection);
					}

					@Override
					public void onComplete()
					{
						mCollectButton.setEnabled(true);
					}
				});
	}

	private void deleteCollect()
	{
		Apis api = RetrofitUtil.createApi(Apis.class);
		// The server identifies the entry to remove by the id stored in userCollectionFlag.
		Observable<BasicResult> call = api.deleteMerchantFromCollect(data.userCollectionFlag);
		call.subscribeOn(Schedulers.io())
				.unsubscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new BasicResultHandlerObserver<BasicResult>()
				{
					@Override
					public void onFailed(int type, Throwable e, BasicResult value)
					{
						ToastUtils.show(getApplicationContext(), e.getMessage());
					}

					@Override
					public void onSuccess(BasicResult value)
					{
						// Resetting to -1 makes the next tap call collect again.
						MerchantActivity.this.data.userCollectionFlag = -1;

						ToastUtils.show(getApplicationContext(), "取消收藏成功!");

						mCollectStateImageView.setImageResource(R.mipmap.icon_collection_not);
					}

					@Override
					public void onComplete()
					{
						mCollectButton.setEnabled(true);
					}
				});
	}

	private void loadMerchantDetail()
	{
		Apis api = RetrofitUtil.createApi(Apis.class);
		Observable<BasicResult<Merchant>> call = api.getMerchantDetail(data.code);
		call.subscribeOn(Schedulers.io())
				.unsubscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new BasicResultHandlerObserver<BasicResult<Merchant>>()
				{
					@Override
					public void onFailed(int type, Throwable e, BasicResult<Merchant> value)
					{
						ToastUtils.show(getApplicationContext(), e.getMessage());
						// Without merchant details the screen cannot be shown, so a failed load
						// closes it.
						MerchantActivity.this.finish();
					}

					@Override
					public void onSuccess(BasicResult<Merchant> value)
					{
						// The old record's URL is checked before data is replaced. If init started
						// with none, the server URL is loaded and pushed as the first page.
						// Otherwise the page already shown is kept and only the fields are
						// refreshed.
						if (TextUtils.isEmpty(MerchantActivity.this.data.getDetailUrl()))
						{
							MerchantActivity.this.data = value.data;
							mAgentWeb.getLoader().loadUrl(MerchantActivity.this.data.getDetailUrl());
							pageUrls.add(MerchantActivity.this.data.getDetailUrl());
						}
						else
						{
							MerchantActivity.this.data = value.data;
						}

						// This repeats init's type check because the fresh record's type may
						// differ from the one passed in.
						if (MerchantActivity.this.data.getMchType() != 0)
						{
							mShareButton.setVisibility(View.INVISIBLE);
							mBottomContainer.setVisibility(View.GONE);
						}
					}

					@Override
					public void onComplete()
					{
					}
				});
	}

}
