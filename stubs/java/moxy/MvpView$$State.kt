// Stands in for moxy.MvpView$$State, the view state moxy-compiler would generate for the plain
// MvpView (it is in no Moxy jar). MvpView declares no methods, so there are no commands to record.
package moxy

import moxy.viewstate.MvpViewState

class `MvpView$$State` : MvpViewState<MvpView>(), MvpView
