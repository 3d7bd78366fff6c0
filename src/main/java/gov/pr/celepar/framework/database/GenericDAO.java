package gov.pr.celepar.framework.database;

import gov.pr.celepar.framework.exception.ApplicationException;

import java.io.Serializable;
import java.util.Collection;

/**
 * 
 * @param <T>
 *            Objeto
 * @param <ID>
 *            Tipo do identificador (chave primaria?)
 */
public interface GenericDAO<T, ID extends Serializable> {

	/**
	 * Insere no banco um objeto
	 * 
	 * @param objeto
	 * @throws ApplicationException
	 */
	public void salvar(T objeto) throws ApplicationException;

	/**
	 * Altera no banco um objeto
	 * 
	 * @param objeto
	 * @throws ApplicationException
	 */
	public void alterar(T objeto) throws ApplicationException;

	/**
	 * Deleta no banco um objeto
	 * 
	 * @param objeto
	 * @throws ApplicationException
	 */
	public void excluir(T objeto) throws ApplicationException;

	/**
	 * Obtem um objeto pelo seu identificador (chave primaria?)
	 * 
	 * @param id
	 * @return
	 * @throws ApplicationException
	 */
	public T obter(ID id) throws ApplicationException;

	/**
	 * Lista todos os objetos no banco
	 * 
	 * @return
	 * @throws ApplicationException
	 */
	public Collection<T> listar() throws ApplicationException;

	/**
	 * Lista todos os objetos no banco com paginacao
	 * 
	 * @param qtdPagina
	 * @param numPagina
	 * @return
	 * @throws ApplicationException
	 */
	public Collection<T> listar(Integer qtdPagina, Integer numPagina)
			throws ApplicationException;

	/**
	 * Lista os objetos com base na instancia enviada do objeto
	 * 
	 * @param objeto
	 * @return
	 * @throws ApplicationException
	 */
	public Collection<T> listar(T objeto) throws ApplicationException;

	/**
	 * Lista os objetos no banco com tratamento de ordenacao
	 * 
	 * @param ordem
	 * @return
	 * @throws ApplicationException
	 */
	public Collection<T> listar(String[] ordem) throws ApplicationException;

	/**
	 * Lista os objetos com tratamento de ordenacao e com base na instancia
	 * enviada do objeto
	 * 
	 * @param objeto
	 * @param ordem
	 * @return
	 * @throws ApplicationException
	 */
	public Collection<T> listar(T objeto, String[] ordem)
			throws ApplicationException;

	/**
	 * Lista os objetos com paginacao e com base na instancia enviada do objeto
	 * 
	 * @param objeto
	 * @param qtdPagina
	 * @param numPagina
	 * @return
	 * @throws ApplicationException
	 */
	public Collection<T> listar(T objeto, Integer qtdPagina, Integer numPagina)
			throws ApplicationException;

	/**
	 * Lista os objetos com tratamento de ordenacao, com paginacao e com base na
	 * instancia enviada do objeto
	 * 
	 * @param objeto
	 * @param ordem
	 * @param qtdPagina
	 * @param numPagina
	 * @return
	 * @throws ApplicationException
	 */
	public Collection<T> listar(T objeto, String[] ordem, Integer qtdPagina,
			Integer numPagina) throws ApplicationException;

	/**
	 * Conta a quantidade de objetos do banco
	 * 
	 * @return
	 * @throws ApplicationException
	 */
	public Long buscarQtdLista() throws ApplicationException;

	/**
	 * Conta a quantidade de objetos no banco com base na instancia enviada do
	 * objeto
	 * 
	 * @param objeto
	 * @return
	 * @throws ApplicationException
	 */
	public Long buscarQtdLista(T objeto) throws ApplicationException;

	/**
	 * Verifica a existencia do objeto com base na instancia enviada do objeto
	 * 
	 * @param objeto
	 * @return
	 * @throws ApplicationException
	 */
	public Boolean verificarExistencia(T objeto) throws ApplicationException;

}
