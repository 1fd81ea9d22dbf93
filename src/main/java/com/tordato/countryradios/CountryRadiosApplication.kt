package com.tordato.countryradios

import app.application.BaseApplication

class CountryRadiosApplication : BaseApplication()
