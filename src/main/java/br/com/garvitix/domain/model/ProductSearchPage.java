/*
 * One page of product search results: the paging counters live in the PageModel superclass, while
 * the ProductDTO list is held here.
 */
package br.com.garvitix.domain.model;

import br.com.garvitix.domain.dto.ProductDTO;
import br.com.garvitix.domain.model.page.PageModel;

import java.io.Serializable;
import java.util.List;

import lombok.Builder;
import lombok.Getter;
import lombok.Setter;

@Setter
@Getter
public class ProductSearchPage extends PageModel implements Serializable{

	private static final long serialVersionUID = 1L;
	
	private List<ProductDTO> data;
	
	/**
	 * The builder sits on this constructor rather than the class, so builder calls can set the
	 * inherited paging fields alongside data.
	 */
	@Builder
	public ProductSearchPage(Integer totalElements, Integer pageSize, Integer totalPages, Integer nextPage,
			Integer prevPage, List<ProductDTO> data) {
		super(totalElements, pageSize, totalPages, nextPage, prevPage);
		this.data = data;
	}

}
