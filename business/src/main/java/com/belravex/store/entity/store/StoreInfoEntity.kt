package com.belravex.store.entity.store

/**
 * 店铺信息 Entity
 */
data class StoreInfoEntity(
    val account: String,       /* 登录账号 */
    val id: String,            /* 用户id */
    val name: String,          /* 姓名 */
    var phone: String,         /* 手机号码 */
    val shopVO: ShopVO?        /* 店铺信息 */
){
    /* 店铺信息 */
    data class ShopVO(
        val address: String,              /* 详细地址 */
        val businessLicense: String,      /* 营业执照 */
        val businessLicenseCode: String,  /* 营业执照号 */
        val businessLicenseName: String,  /* 营业执照名称 */
        val code: String,                 /* 店铺编号 */
        val contactPhone: String,         /* 联系人电话 */
        val contactUser: String,          /* 联系人姓名 */
        val corporateIdentityCard: String,/* 法人身份证 */
        val corporateName: String,        /* 法人姓名 */
        val district: String,             /* 区县 id */
        val districtName: String,         /* 区县名称 */
        val id: String,                   /* 店铺id */
        val idCardFront: String,          /* 法人身份证照片正面 */
        val idCardReverse: String,        /* 法人身份证照片反面 */
        val imageList: List<Image>,       /* 商铺图片列表 */
        val manageLicence: String,        /* 经营许可证号 */
        val municipality: String,         /* 市 id */
        val municipalityName: String,     /* 市名称 */
        var name: String,                 /* 店铺名称 */
        val province: String,             /* 省 id */
        val provinceName: String,         /* 省名称 */
        val bank: Bank,                   /* 结算账户信息 */
        val staffNum: String,             /* 员工人数 */
        val acreage: String,              /* 店铺面积 */
        val type: String,                 /* 商铺类目 */
        val verifyStatus: String,         /* 入驻状态 */
        val typeName: String,             /* 商铺类目名称 */
        val attribute: String,            /* 商铺属性 */
        val shopInShopStatus: String,     /* 联营店铺状态 */
        val attributeName: String         /* 商铺属性名称 */
    )
    /* 商铺图片 */
    data class Image(
        val category: String, /* 图片分类 */
        val id: String,       /* id */
        val shopCode: String, /* 店铺编号 */
        val url: String       /* 图片链接 */
    )
    /* 银行信息 */
    data class Bank(
        val accountName: String,      /* 开户名称 */
        val bankCardNumber: String,   /* 银行卡号 */
        val bankName: String,         /* 银行名称 */
        val bankNumber: String,       /* 联行号 */
        val bankReservedPhone: String,/* 银行预留手机号 */
        val depositBank: String,      /* 开户银行 */
        val id: String,               /* id */
        val idCardFront: String,      /* 身份证正面照片 */
        val idCardReverse: String,    /* 身份证反面照片 */
        val isNetSign: Int,           /* 打款账户验证 */
        val payeeIdCard: String,      /* 收款人身份证 */
        val remitType: String,        /* 汇款类型 */
        val remitTypeName: String,    /* 汇款类型名称 */
        val shopMemberId: String      /* 用户id */
    )
}
