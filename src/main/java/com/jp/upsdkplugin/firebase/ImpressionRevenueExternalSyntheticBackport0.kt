package com.jp.upsdkplugin.firebase
