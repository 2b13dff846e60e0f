package kd.fi.gl.cache;

//缓存前缀定义-必须是ASCII ,正则可表示为[a-zA-Z0-9][a-zA-Z0-9_]*$，为保证可识别性，前缀使用下划线。
public enum CacheKeyPrefix {

    // 科目缓存：key维度
    // {orgId}:{loadAll} - Long
    // {bookTypeId}:{orgId} - Long
    GL_ACCOUNT_ORGUSE,           // bd_account        科目指定使用组织缓存key
    /**
     * Uses the same key shapes as GL_ACCOUNT_ORGUSE, so only the separate prefix keeps the two
     * caches apart.
     */
    GL_ACCOUNT_BASEDATAFILED,    // bd_account        科目核算维度基础资料缓存key

    // 核算维度替换缓存：key维度
    // {dimRepRuleId}:{keyAsstypeId} - String
    GL_ASSGRP_REPLACE,           // gl_dimrep_rule    核算项目替换规则缓存key
    /**
     * Shares the {dimRepRuleId}:{keyAsstypeId} key shape with GL_ASSGRP_REPLACE, so only the
     * prefix tells the entries apart. New constants must still follow the ASCII pattern in the
     * header.
     */
    GL_ASSGRP_ID_REPLACE,        // gl_dimrep_rule    核算项目ID替换规则缓存key
    // 科目替换：key维度
    // {acctRepRuleId} - String
    GL_ACCOUNT_REPLACE,          // gl_acctrep_rule   科目替换规则缓存key

    // 科目替换：key维度
    // {acctRepRuleId}:{billId}:{org}:{billType}:{bookType}:{date} - String
    GL_ACCOUNT_REPLACE_VOUCHER_EDIT,        // gl_acctrep_rule   用于录凭证、冲销凭证时，根据科目替换规则，进行科目替换。

    // 核算项目禁用缓存：key维度
    // {UUID} - String
    GL_ASSGRP_DISABLE,           //核算项目禁用缓存

    // 开放期间缓存：key维度
    // orgId:periodId:bookType - String
    GL_OPENPERIOD,               // gl_openperiod     开放期间缓存key

    // GL凭证缓存：key维度
    // orgId:bookType - String，存储的是date和period
    GL_VOU,                      // gl_voucher，凭证缓存key

    // 现金流信息（gl_cashflowpresetitem）缓存：key维度
    // {billId}:{bookType}:{org} - String
    GL_CashFlowPS,

    //基础资料信息
    //FLEXFIELD:{ASSGRPID}#{ACCTID} - String 或者 List<Long>(ACCTID)
    ASSGRP_ID_V,
    //核算项目属性
    //{ASSGRPID} - String
    ASSGRP_FLEXFIELD_PROPERTY,

    //系统参数
    //{epId}:{bookType}:{org}
    SYS_PARAM,
    
    //gl科目表缓存
    //{view}:{number}:{org}
    ACCOUNT_INFO,
    
    //现金流科目表缓存
    //{view}:{number}:{org}
    CFMAINITEM_INFO,
    
    //科目体系缓存
    ORG_ACCOUNT_TREE,
    
    //凭证类型的使用控制缓存
    VOUCHER_TYPE_CONTROL,

    // 科目余额表默认查询的会计账簿版本缓存的KEY值的变量
    ACCOUNT_BOOK_VERSION,

    //科目表除去指定使用组织的科目信息的缓存
    //{orgId}:{loadAll} - Long
    GL_VOUCHER_ACCOUNT_ORGUSE,

    // 存放反向信息缓存
    REVERSE_INFO,
    // 存放过渡凭证动态属性的缓存
    REVERSEVOU_DYN,

    // 业务组织映射关系
    //{targetEntityNumbler}:{bizTypeId}:{bizOrgId}
    IENTITY_RELATION_VALUE_MAPPER,
}
