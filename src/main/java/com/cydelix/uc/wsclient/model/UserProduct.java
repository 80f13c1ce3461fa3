package com.cydelix.uc.wsclient.model;

/**
 * Wraps a single UserProductDTO, which is null until set.
 */
public class UserProduct {
	private UserProductDTO userProductDTO;

	/**
	 * @return the userProductDTO
	 */
	public UserProductDTO getUserProductDTO() {
		return userProductDTO;
	}

	/**
	 * @param userProductDTO the userProductDTO to set
	 */
	public void setUserProductDTO(UserProductDTO userProductDTO) {
		this.userProductDTO = userProductDTO;
	}

}
