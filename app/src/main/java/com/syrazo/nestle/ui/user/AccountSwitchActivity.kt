/*
 * Lists the accounts saved on the device and lets the user log in by tapping one, or switch to a
 * manage mode to select saved records and delete them. A tap sends the login request with the
 * stored name and password. Its completion checks the account flags in a fixed order and either
 * opens a follow-up screen or dialog, or saves the user and sends the store-info request. The
 * store-info completion saves the store and picks the next screen. The selected state of the title
 * bar's right text is the mode flag: onClick toggles it, and the adapter reads it on every count,
 * type and bind.
 */
package com.syrazo.nestle.ui.user

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.syrazo.nestle.R
import com.syrazo.nestle.base.BaseActivity
import com.syrazo.nestle.db.AccountTable
import com.syrazo.nestle.db.DBManager
import com.syrazo.nestle.entity.LoginEntity
import com.syrazo.nestle.entity.StoreInfoEntity
import com.syrazo.nestle.manager.UserInfoManager
import com.syrazo.nestle.network.Api
import com.syrazo.nestle.network.LoadData
import com.syrazo.nestle.network.SimpleProgressRequestListener
import com.syrazo.nestle.tools.DialogUtils
import com.syrazo.nestle.ui.main.MainActivity
import com.syrazo.nestle.ui.store.BindPhoneStep2Activity
import com.syrazo.nestle.widget.dialog.AccountSafeVerifyDialog
import com.zhusx.core.adapter._BaseRecyclerAdapter
import com.zhusx.core.adapter._ViewHolder
import com.zhusx.core.interfaces.IHttpResult
import com.zhusx.core.network.HttpRequest
import com.zhusx.core.utils._Strings
import com.zhusx.kotlin.Intents

import org.greenrobot.eventbus.EventBus

class AccountSwitchActivity : BaseActivity() {
    /**
     * Login request. Its completion handler starts infoData, so both are built together in
     * initRequest.
     */
    private lateinit var loginData: LoadData<LoginEntity>
    lateinit var infoData: LoadData<StoreInfoEntity>
    lateinit var adapter: _BaseRecyclerAdapter<AccountTable>
    /**
     * Set from a boolean intent extra. When true, the back arrow is hidden and this screen's own
     * title is restored after leaving manage mode.
     */
    private var isFromLoginMode = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_account_switch)

        // 检查是否来自登录模式
        isFromLoginMode = intent?.getBooleanExtra("ASDA", false) ?: false

        // initView must run before initData, because initData's callback hands the stored accounts
        // to adapter.
        initView()
        initData()
        initRequest()

        // 如果是登录模式，调整UI
        if (isFromLoginMode) {
            findViewById<ImageView>(R.id.tv_titleBar_back).visibility = View.GONE
            findViewById<TextView>(R.id.tv_titleBar_title).text = "选择账号登录"
        }
    }

    private fun initRequest() {
        infoData = LoadData(Api.StoreInfo, this)
        // Runs after a successful login, or after the safety-verify dialog succeeds, to load the
        // store of the account that just logged in.
        infoData._setOnLoadingListener(object : SimpleProgressRequestListener<StoreInfoEntity>(this) {
            override fun __onComplete(request: HttpRequest, result: IHttpResult<StoreInfoEntity>) {
                UserInfoManager.store = result.data
                // Posts a fixed string event on the default EventBus after UserInfoManager.store
                // has been replaced.
                EventBus.getDefault().post("12313113")
                // For a main account, store status "1" opens MainActivity and "0" exits the user
                // and shows a disabled-account toast. Any other status opens RegisterActivity,
                // including a null status, which orEmpty turns into "". Other accounts go straight
                // to MainActivity.
                if (UserInfoManager.isStoreMainAccount())//是掌柜
                {
                    //这里当前状态
                    if (UserInfoManager.store?.status.orEmpty() == "1")//已经认证，进入主页
                    {
                        Intents.internalStartActivity(this@AccountSwitchActivity, MainActivity::class.java, emptyArray<Pair<String, Any?>>())
                    } else if (UserInfoManager.store?.status.orEmpty() == "0")
                    {
                        UserInfoManager.exit(this@AccountSwitchActivity)
                        this@AccountSwitchActivity.showToast("账户已禁用，请联系管理员")
                    } else {
                        Intents.internalStartActivity(this@AccountSwitchActivity, RegisterActivity::class.java, emptyArray<Pair<String, Any?>>())
                    }
                } else//不是掌柜
                {
                    Intents.internalStartActivity(this@AccountSwitchActivity, MainActivity::class.java, emptyArray<Pair<String, Any?>>())
                }
            }
        })

        loginData = LoadData(Api.Login, this)
        loginData._setOnLoadingListener(object : SimpleProgressRequestListener<LoginEntity>(this) {
            override fun onLoadError(api: Api, request: HttpRequest, result: IHttpResult<LoginEntity>?, isApiError: Boolean, errorMessage: String?) {
                super.onLoadError(api, request, result, isApiError, errorMessage)
            }

            override fun __onComplete(request: HttpRequest, result: IHttpResult<LoginEntity>) {
                // The response does not carry the credentials, so they are read back from the
                // fields the tapped row filled before the request was sent.
                val userName = currentClickUserName
                val password = currentClickPassword
                UserInfoManager.userName = userName
                UserInfoManager.password = password

                /*判断用户名是否为手机号，如果不是则提示需要使用手机号登录*/
                if (result.data.checkAccountVO?.userNameIsMobile == false) {
                    // On confirm, the login token is kept as a temporary token for the binding
                    // screen and cleared when that screen returns. A RESULT_OK result removes the
                    // saved record under the old user name.
                    DialogUtils.showModifyAccountDialog(this@AccountSwitchActivity, userName!!) {
                        //跳转到绑定手机号页面
                        UserInfoManager.tempToken = result.data.token
                        _startActivityForResult(Intent(this@AccountSwitchActivity, BindPhoneStep2Activity::class.java).putExtra("SFSAFAFS", userName)) { _, resultCode, _ ->
                            if (resultCode == Activity.RESULT_OK) {
                                DBManager.removeAccount(userName)
                            }
                            UserInfoManager.tempToken = null
                        }
                    }
                    return
                }
                // Compared as a string, so only "0" triggers the notice. Null or any other value
                // falls through. Cancelling does nothing and leaves the user on this list.
                if (result.data.checkAccountVO?.defaultPwdChanged == "0") {
                    DialogUtils.showAlertDialog(
                        this@AccountSwitchActivity,
                        title = "密码安全升级通知",
                        message = "尊敬的用户：\n为加强账户安全保护，系统检测到您当前使用的密码不符合最新安全要求：\n您的密码存在安全风险（密码安全系数低）\n请按照以下要求重置密码：\n1、长度6-10位字符\n2、包含大小写字母+数字",
                        messageGravity = 3, isCancelable = false, btnCancelName = "暂不处理", btnConfirmName = "立即重置"
                    ) {
                        // After a successful reset, the stored record is removed from the database
                        // and from the visible list (the last matching row), and LoginActivity
                        // opens with the extra set to true.
                        _startActivityForResult(Intent(this@AccountSwitchActivity, FindPwdActivity::class.java).putExtra("SFSAFAFS", userName)) { _, resultCode, _ ->
                            if (resultCode == RESULT_OK) {
                                DBManager.removeAccount(userName!!)
                                adapter.listData.findLast { it?.account == userName }?.let {
                                    adapter._removeItemToUpdate(it)
                                }

                                Intents.internalStartActivity(this@AccountSwitchActivity, LoginActivity::class.java, arrayOf<Pair<String, Any?>>("SFSAFAFS" to true))
                            }
                        }
                    }
                    return
                }
                if (result.data.checkAccountVO?.expired3MonthsFromLastLogin == true) {

                    // The dialog re-verifies with the stored credentials. Its callback bean is
                    // cast to LoginEntity and becomes the user before the store info is loaded.
                    AccountSafeVerifyDialog(this@AccountSwitchActivity, userName!!, password!!).apply {
                        _setOnCallBackListener { _, bean ->
                            UserInfoManager.user = bean as LoginEntity
                            infoData._refreshData()
                        }
                    }.show()
                } else {
                    UserInfoManager.user = result.data
                    this@AccountSwitchActivity.infoData._refreshData()
                }
            }
        })
    }

    private fun initData() {
        DBManager.getAccounts {
            adapter._setItemToUpdate(it)
        }
    }

    private fun initView() {
        findViewById<TextView>(R.id.tv_titleBar_right).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_delete).setOnClickListener(this)
        // In normal mode, one extra row with view type 1 is appended after the accounts and opens
        // LoginActivity. In manage mode it is left out. Example: with 3 saved accounts, normal
        // mode gives 4 items and position 3 is the append row, whose getItem is null; manage mode
        // gives 3 items, all type 0.
        adapter = object : _BaseRecyclerAdapter<AccountTable>() {
            override fun bindViewHolder(holder: _ViewHolder, position: Int, item: AccountTable?) {
                if (__getItemViewType(position) == 0) {
                    //设置默认账户，这里账户类型可能不同
                    if (UserInfoManager.isLogin()) {
                        if (item?.account == UserInfoManager.store?.userName) {
                            holder.getView<TextView>(R.id.tv_default).visibility = View.VISIBLE
                            holder.getView<TextView>(R.id.tv_default).text = "当前登录"
                        } else {
                            holder.getView<TextView>(R.id.tv_default).visibility = View.GONE
                        }
                    } else {
                        if (item?.account == UserInfoManager.userName) {
                            holder.getView<TextView>(R.id.tv_default).visibility = View.VISIBLE
                            holder.getView<TextView>(R.id.tv_default).text = "上次登录"
                        } else {
                            holder.getView<TextView>(R.id.tv_default).visibility = View.GONE
                        }
                    }

                    // Type codes "003", "004" and "011" pick the store, staff and promoter labels.
                    // Any other code, or a null item, falls back to the staff icon and a generic
                    // account label.
                    if (item?.type == "003") {
                        holder.getView<ImageView>(R.id.iv_image).setImageResource(R.drawable.ic_account_store)
                        holder.getView<TextView>(R.id.tv_type).text = "门店"
                    } else if (item?.type == "004") {
                        holder.getView<ImageView>(R.id.iv_image).setImageResource(R.drawable.ic_account_staff)
                        holder.getView<TextView>(R.id.tv_type).text = "店员"
                    } else if (item?.type == "011") {
                        holder.getView<ImageView>(R.id.iv_image).setImageResource(R.drawable.ic_account_staff)
                        holder.getView<TextView>(R.id.tv_type).text = "推广人"
                    } else {
                        holder.getView<ImageView>(R.id.iv_image).setImageResource(R.drawable.ic_account_staff)
                        holder.getView<TextView>(R.id.tv_type).text = "账号"
                    }
                    //显示隐藏账户中间位数
                    holder.getView<TextView>(R.id.tv_account).text = item?.account?.let { _Strings.hideMiddleText(it, 3, 4) } ?: ""
                    holder.getView<TextView>(R.id.tv_name).text = item?.name
                    // In manage mode, both the check icon and the whole row flip isSelect on the
                    // item itself. The choice survives rebinds and is what the delete button
                    // reads.
                    if (this@AccountSwitchActivity.findViewById<TextView>(R.id.tv_titleBar_right).isSelected) {
                        holder.getView<ImageView>(R.id.iv_check).apply {
                            visibility = View.VISIBLE
                            isSelected = item!!.isSelect
                            setOnClickListener {
                                item.isSelect = !item.isSelect
                                isSelected = item.isSelect
                            }
                        }
                        holder.rootView.setOnClickListener {
                            item!!.isSelect = !item.isSelect
                            holder.getView<ImageView>(R.id.iv_check).isSelected = item.isSelect
                        }
                    } else {
                        holder.getView<ImageView>(R.id.iv_check).visibility = View.GONE
                        holder.rootView.setOnClickListener {
                            // Tapping the account that is already logged in does nothing. Any
                            // other row stores its credentials for the login handler, then sends
                            // the login request with them.
                            if (!UserInfoManager.isLogin() || item?.account != UserInfoManager.store?.userName) {
                                currentClickUserName = item?.account
                                currentClickPassword = item?.pwd

                                loginData._refreshData("userName" to item?.account, "password" to item?.pwd)
                            }
                        }
                    }
                    // In manage mode, the last account sits at itemCount - 1 and loses its
                    // separator. In normal mode that position is the append row, so every account
                    // row keeps its line.
                    if (position == itemCount - 1) {
                        holder.getView<View>(R.id.line).visibility = View.GONE
                    } else {
                        holder.getView<View>(R.id.line).visibility = View.VISIBLE
                    }
                } else {
                    holder.rootView.setOnClickListener {
                        Intents.internalStartActivity(this@AccountSwitchActivity, LoginActivity::class.java, arrayOf<Pair<String, Any?>>("SFSAFAFS" to true))
                    }
                }
            }

            override fun getItemCount(): Int {
                return if (this@AccountSwitchActivity.findViewById<TextView>(R.id.tv_titleBar_right).isSelected) {
                    super.getItemCount()
                } else {
                    super.getItemCount() + 1
                }
            }

            override fun __getItemViewType(position: Int): Int {
                // Uses the same test as getItem, so the position that returns null is exactly the
                // one bound with the append layout.
                if (!this@AccountSwitchActivity.findViewById<TextView>(R.id.tv_titleBar_right).isSelected && position == itemCount - 1) {
                    return 1
                }
                return 0
            }

            override fun getItem(position: Int): AccountTable? {
                if (!this@AccountSwitchActivity.findViewById<TextView>(R.id.tv_titleBar_right).isSelected && position == itemCount - 1) {
                    return null
                }
                return super.getItem(position)
            }

            override fun getLayoutResource(viewType: Int): Int {
                return if (viewType == 1) {
                    R.layout.item_list_account_append
                } else {
                    R.layout.item_list_account_switch
                }
            }
        }
        findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
    }

    /**
     * Credentials of the row last tapped in normal mode. They are set before loginData is
     * refreshed and read in its completion.
     */
    var currentClickUserName: String? = null
    var currentClickPassword: String? = null
    override fun onClick(v: View) {
        when (v.id) {
            R.id.tv_delete -> {
                // Selection is read from the isSelect flags set in manage mode. With nothing
                // selected, only a toast is shown.
                val accountList = adapter.listData.filter { it?.isSelect == true }
                if (accountList.isEmpty()) {
                    showToast("请选择账户")
                    return
                }
                DialogUtils.showAlertDialog(
                    this@AccountSwitchActivity,
                    title = "删除该账号在本设备的登录记录？", btnCancelName = "取消", btnConfirmName = "确认"
                ) {
                    // After confirming, the selected accounts are removed from the list and the
                    // database, and the list is redrawn. If one of them is the store's current
                    // user name, the saved password, user and store are cleared, and after 100 ms
                    // the app exits and opens LoginActivity without extras.
                    var needLogout = false
                    accountList.forEach {
                        adapter.listData.remove(it)
                        if (it?.account == UserInfoManager.store?.userName) {
                            needLogout = true
                        }
                    }
                    DBManager.removeAccounts(accountList)
                    adapter.notifyDataSetChanged()
                    if (needLogout) {
                        UserInfoManager.password = ""
                        UserInfoManager.user = null
                        UserInfoManager.store = null
                        v.postDelayed({
                            _exitSystem(false)
                            Intents.internalStartActivity(this@AccountSwitchActivity, LoginActivity::class.java, emptyArray<Pair<String, Any?>>())
                        }, 100)

                    }
                }
            }

            R.id.tv_titleBar_right -> {
                // Toggles manage mode. notifyDataSetChanged is needed because the item count, the
                // view type of the last position and the click handlers all depend on this flag.
                findViewById<TextView>(R.id.tv_titleBar_right).isSelected = !findViewById<TextView>(R.id.tv_titleBar_right).isSelected
                if (findViewById<TextView>(R.id.tv_titleBar_right).isSelected) {
                    findViewById<TextView>(R.id.tv_titleBar_right).text = "完成"
                    findViewById<TextView>(R.id.tv_delete).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.tv_titleBar_title).text = "删除账号登录记录"
                } else {
                    findViewById<TextView>(R.id.tv_titleBar_right).text = "管理"
                    findViewById<TextView>(R.id.tv_delete).visibility = View.GONE
                    if (isFromLoginMode) {
                        findViewById<TextView>(R.id.tv_titleBar_title).text = "选择账号登录"
                    } else {
                        findViewById<TextView>(R.id.tv_titleBar_title).text = "账户切换"
                    }
                }
                adapter.notifyDataSetChanged()

            }
        }
    }
}
