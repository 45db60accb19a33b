/*
 * Empty view model for the policy screen, holding no state.
 */
package daltara.max.appollution.modules.policy

import androidx.lifecycle.ViewModel

class PolicyViewModel : ViewModel()
{
}
