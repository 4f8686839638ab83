/*
 * Tracks one Facebook profile change, stores the new profile as the SDK's current profile, then
 * stops tracking itself.
 */
package ru.talsalor.component.authorization.fragments.login.retail2

import com.facebook.Profile
import com.facebook.ProfileTracker

class FacebookProfileTracker internal constructor() : ProfileTracker() {

    override fun onCurrentProfileChanged(oldProfile: Profile?, currentProfile: Profile?) {
        Profile.setCurrentProfile(currentProfile)
        this.stopTracking()
    }
}
