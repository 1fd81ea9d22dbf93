/*
 * Ties the generic OrmLite data source to UserDatabaseHelper rather than the SDK helper, so
 * subclasses only supply their row class.
 */
package com.zalrobex.sdk.core.repository.sqlite.user

import android.content.Context
import com.zalrobex.sdk.core.database.user.UserDatabaseHelper
import com.zalrobex.sdk.core.repository.sqlite.OrmLiteBasicDataSource

abstract class UserOrmLiteBasicDataSource<RAW>(context: Context, typeParameterClass: Class<RAW>) : OrmLiteBasicDataSource<RAW>(typeParameterClass, UserDatabaseHelper.getInstance(context))
