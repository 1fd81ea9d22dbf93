/*
 * Ties the generic OrmLite data source to the SDK database helper, so each subclass only names the
 * row class it stores.
 */
package com.zalrobex.sdk.core.repository.sqlite.sdk

import android.content.Context
import com.zalrobex.sdk.core.database.sdk.SdkDatabaseHelper
import com.zalrobex.sdk.core.repository.sqlite.OrmLiteBasicDataSource

/**
 * The helper is looked up from the context when the data source is constructed.
 */
abstract class SdkDataOrmLiteBasicDataSource<RAW>(context: Context,
                                                  typeParameterClass: Class<RAW>
) : OrmLiteBasicDataSource<RAW>(typeParameterClass, SdkDatabaseHelper.getInstance(context))
