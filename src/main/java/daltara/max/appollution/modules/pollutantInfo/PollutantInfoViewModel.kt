/*
 * An empty ViewModel that holds no state and defines no members.
 */
package daltara.max.appollution.modules.pollutantInfo

import androidx.lifecycle.ViewModel

class PollutantInfoViewModel : ViewModel()
