// Stand-in for Firebase's Kotlin entry point, which can't be had here (see FirebaseRemoteConfig).
package com.google.firebase.ktx

object Firebase
